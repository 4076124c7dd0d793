/*
 * Refreshes the ranking list. Rows are built once; after that, each run overwrites row i with
 * snake i's name, score and non-AI flag, sorts the rows by the view's comparator and redraws the
 * adapter.
 */
package app.game;

import com.alvotia.reptilecombat.module.game.GameInfoView;
import com.alvotia.reptilecombat.module.game.snake.SnakeInfo;
import com.alvotia.reptilecombat.ui.GameRankView;

import java.util.ArrayList;
import java.util.Collections;

public class RankUpdater
implements Runnable {
    public final ArrayList snakes;
    public final GameInfoView view;

    public RankUpdater(GameInfoView gameInfoView, ArrayList snakes) {
        this.view = gameInfoView;
        this.snakes = snakes;
    }

    @Override
    public void run() {
        GameRankView rankView = this.view.gameRankView;
        ArrayList snakeList = this.snakes;
        // A missing rank view throws before the try, so unlike later errors it is not swallowed.
        if (rankView == null) {
            throw new NullPointerException();
        }
        try {
            int size = snakeList.size();
            // rank rows are only created once, on the first update
            if (rankView.entries.size() == 0) {
                rankView.entries.clear();
                for (int i = 0; i < size; i++) {
                    rankView.entries.add(rankView.new RankEntry());
                }
            }
            // The snake list must not outgrow the rows built on the first run, or entries.get
            // throws and the catch skips sorting and redrawing.
            for (int i = 0; i < size; i++) {
                SnakeInfo info = (SnakeInfo) snakeList.get(i);
                GameRankView.RankEntry item = rankView.entries.get(i);
                item.self = !info.isSnakeAi;
                item.name = info.name;
                item.score = info.getScore();
            }
            Collections.sort(rankView.entries, rankView.scoreComparator);
            rankView.adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
