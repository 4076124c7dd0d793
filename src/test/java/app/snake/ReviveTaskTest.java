/*
 * Checks that ReviveTask respawns a dead snake in whichever cell of a 4 by 4 split of the field
 * holds the fewest player points. For each chosen empty cell, every other cell gets two points,
 * and one cell gets a third so the counts are not all equal. After the task runs, the revive body
 * has 25 points and its head maps back to the empty cell.
 */
package app.snake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alvotia.reptilecombat.TestSupport;
import com.alvotia.reptilecombat.module.game.SnakeSurfaceView;
import com.alvotia.reptilecombat.module.game.snake.PointInfo;
import com.alvotia.reptilecombat.module.game.snake.SnakeInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import app.display.ScreenMetrics;
import app.prefs.SnakePrefs;
import server.GameApiServer;

@RunWith(RobolectricTestRunner.class)
public class ReviveTaskTest {
    static final GameApiServer server = TestSupport.server;

    /**
     * Places a point inside a cell: column cell % 4 and row cell / 4, counted from the top-left
     * corner at (-fieldWidth, fieldHeight), with offset as the fraction across the cell; for
     * example, cell 6 with offset 0.5 is the centre of column 2, row 1.
     */
    PointInfo point(int cell, float offset) {
        PointInfo point = new PointInfo();
        point.centerX = -ReviveMeshPool.fieldWidth + ReviveMeshPool.cellWidth * (cell % 4 + offset);
        point.centerY = ReviveMeshPool.fieldHeight - ReviveMeshPool.cellHeight * (cell / 4 + offset);
        return point;
    }

    @Test
    public void aDeadSnakeRevivesInTheCellWithFewestPlayerPoints() {
        SnakePrefs.instance = null;
        SnakeSurfaceView world = new SnakeSurfaceView(RuntimeEnvironment.getApplication());
        world.stopCountdown();
        world.renderer.onSurfaceCreated(null, null);
        world.renderer.onSurfaceChanged(null, ScreenMetrics.getScreenWidth(), ScreenMetrics.getScreenHeight());
        ReviveManager manager = world.reviveManager;
        // Gives the task a new, empty pool before it counts points.
        manager.meshPool = new ReviveMeshPool();
        SnakeInfo ai = manager.snakes.get(0);
        for (int empty : new int[]{0, 6, 11, 15}) {
            ArrayList<PointInfo> points = new ArrayList<>();
            for (int cell = 0; cell < 16; cell++) {
                if (cell != empty) {
                    points.add(point(cell, 0.1f));
                    points.add(point(cell, 0.9f));
                }
            }
            // Adds a third point to cell 15, or to cell 0 when 0 is the empty cell; the empty cell
            // still holds zero points and stays the only minimum.
            points.add(point(empty == 0 ? 15 : 0, 0.5f));
            // Cleared so the following assertion shows that the task itself sets the flag.
            ai.snakeStatus.reviveReady = false;
            new ReviveTask(manager, points, ai).run();
            assertTrue(ai.snakeStatus.reviveReady);
            assertEquals(25, ai.bodyInfo.reviveArray.size());
            PointInfo head = ai.bodyInfo.reviveArray.get(0);
            // Reverses the point helper: it finds column and row from the head's position, and row
            // * 4 + column gives the cell number.
            int column = (int) ((head.centerX + ReviveMeshPool.fieldWidth) / ReviveMeshPool.cellWidth);
            int row = (int) ((ReviveMeshPool.fieldHeight - head.centerY) / ReviveMeshPool.cellHeight);
            assertEquals(empty, row * 4 + column);
        }
    }
}
