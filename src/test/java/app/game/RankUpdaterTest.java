/*
 * Checks that RankUpdater copies the world's snakes into the rank view, sorted by score with
 * exactly one entry marked as the player, and that the list adapter shows ten rows. The test
 * builds a world and runs the updater once. It then grows the last snake and the player by 60
 * segments each so those two lead, runs the updater again, and checks the new order and the views
 * of individual rows.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.alvotia.reptilecombat.R;
import com.alvotia.reptilecombat.TestSupport;
import com.alvotia.reptilecombat.module.game.GameInfoView;
import com.alvotia.reptilecombat.module.game.SnakeSurfaceView;
import com.alvotia.reptilecombat.module.game.snake.SnakeInfo;
import com.alvotia.reptilecombat.ui.GameRankView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.display.ScreenMetrics;
import app.prefs.SnakePrefs;
import server.GameApiServer;

@RunWith(RobolectricTestRunner.class)
public class RankUpdaterTest {
    static final GameApiServer server = TestSupport.server;

    /**
     * Rules that hold after any update: one entry per snake, scores never rise down the list, and
     * exactly one self entry whose name and score match the player snake.
     */
    void assertRanked(GameRankView rank, SnakeSurfaceView world) {
        assertEquals(world.snakeList.size(), rank.entries.size());
        int selves = 0;
        for (int i = 0; i < rank.entries.size(); i++) {
            GameRankView.RankEntry entry = rank.entries.get(i);
            if (i > 0) {
                assertTrue(rank.entries.get(i - 1).score >= entry.score);
            }
            if (entry.self) {
                selves++;
                assertEquals(world.playerSnake.name, entry.name);
                assertEquals(world.playerSnake.getScore(), entry.score);
            }
        }
        assertEquals(1, selves);
    }

    @Test
    public void rowsFollowTheSnakesSortedByScoreAndShowTheTopTen() {
        SnakePrefs.instance = null;
        SnakeSurfaceView world = new SnakeSurfaceView(RuntimeEnvironment.getApplication());
        world.stopCountdown();
        world.renderer.onSurfaceCreated(null, null);
        world.renderer.onSurfaceChanged(null, ScreenMetrics.getScreenWidth(), ScreenMetrics.getScreenHeight());
        GameInfoView info = new GameInfoView(RuntimeEnvironment.getApplication());
        GameRankView rank = info.gameRankView;
        // Taken before the updater runs, in world order, so once it is grown the test knows which
        // non-player snake should lead.
        SnakeInfo last = world.snakeList.get(world.snakeList.size() - 1);
        new RankUpdater(info, world.snakeList).run();
        assertRanked(rank, world);
        // Both snakes grow by the same 60 segments, so the top two rows are the player and this
        // snake in either order; the next checks pick whichever of the first two rows is not self.
        for (int i = 0; i < 60; i++) {
            last.extendBody();
            world.playerSnake.extendBody();
        }
        new RankUpdater(info, world.snakeList).run();
        assertRanked(rank, world);
        assertEquals(last.name, rank.entries.get(rank.entries.get(0).self ? 1 : 0).name);
        // The adapter shows only ten rows even when the world holds more snakes.
        assertEquals(10, rank.adapter.getCount());
        View top = rank.adapter.getView(0, null, rank.listView);
        TextView name = top.findViewById(R.id.text_name);
        assertEquals(rank.entries.get(0).name, name.getText().toString());
        // The top row's rank label has a background, while the fourth row, index 3, has none.
        assertNotNull(top.findViewById(R.id.text_rank).getBackground());
        assertNull(rank.adapter.getView(3, null, rank.listView).findViewById(R.id.text_rank).getBackground());
        // After the growth the player is first or second, so the self row index is 0 or 1.
        int self = rank.entries.get(0).self ? 0 : 1;
        TextView selfName = rank.adapter.getView(self, null, rank.listView).findViewById(R.id.text_name);
        // The self row's name is drawn in the colour the test expects for the player.
        assertEquals(Color.parseColor("#ff5758"), selfName.getCurrentTextColor());
    }
}
