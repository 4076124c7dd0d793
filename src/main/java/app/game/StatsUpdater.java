package app.game;

import android.view.View;

import com.alvotia.reptilecombat.module.game.GameInfoView;

/**
 * Fills gameOverView with all three values before making it visible.
 */
public class StatsUpdater
implements Runnable {
    public final int dataOne;
    public final int dataTwo;
    public final GameInfoView view;
    public final int dataThree;

    public StatsUpdater(GameInfoView gameInfoView, int dataOne, int dataTwo, int dataThree) {
        this.view = gameInfoView;
        this.dataOne = dataOne;
        this.dataTwo = dataTwo;
        this.dataThree = dataThree;
    }

    @Override
    public void run() {
        this.view.gameOverView.setData(this.dataOne, this.dataTwo, this.dataThree);
        this.view.gameOverView.setVisibility(View.VISIBLE);
    }
}
