/*
 * Checks SnakeAi's collision, border, threat and eating rules in a world where only the player and
 * one AI snake are active. Setup disables every revive snake, takes the first as the AI and uses
 * the body width w as the unit of distance. reset re-enables both snakes, removes spawn
 * protection, zeroes and rehashes their seeds, clears wrecks and gives the AI a new five-point
 * body. think builds a new MeshGrid from both bodies and the food list each time, then runs one
 * step for the chosen snake, so tests position the bodies with place before calling it.
 */
package app.snake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alvotia.reptilecombat.TestSupport;
import com.alvotia.reptilecombat.module.game.SnakeSurfaceView;
import com.alvotia.reptilecombat.module.game.food.FoodInfo;
import com.alvotia.reptilecombat.module.game.snake.PointInfo;
import com.alvotia.reptilecombat.module.game.snake.SnakeInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import app.display.ScreenMetrics;
import app.prefs.SnakePrefs;
import server.GameApiServer;

@RunWith(RobolectricTestRunner.class)
public class SnakeAiTest {
    static final GameApiServer server = TestSupport.server;

    SnakeSurfaceView world;
    SnakeInfo player;
    SnakeInfo ai;
    float w;
    ArrayList<FoodInfo> foods = new ArrayList<>();

    @Before
    public void world() {
        SnakePrefs.instance = null;
        world = new SnakeSurfaceView(RuntimeEnvironment.getApplication());
        world.stopCountdown();
        world.renderer.onSurfaceCreated(null, null);
        world.renderer.onSurfaceChanged(null, ScreenMetrics.getScreenWidth(), ScreenMetrics.getScreenHeight());
        player = world.playerSnake;
        for (SnakeInfo snake : world.reviveManager.snakes) {
            // All revive snakes are disabled so that only the two re-enabled in reset take part.
            snake.snakeStatus.enabled = false;
        }
        ai = world.reviveManager.snakes.get(0);
        w = player.bodyInfo.bodyGlWidth;
        reset();
    }

    void reset() {
        for (SnakeInfo snake : new SnakeInfo[]{player, ai}) {
            snake.snakeStatus.enabled = true;
            // With zero spawn protection collisions can resolve; seed rises by one when a snake is
            // credited with a wreck, and the hash is refreshed to match it.
            snake.snakeStatus.spawnProtection = 0;
            snake.snakeStatus.seed = 0;
            snake.snakeStatus.refreshHash();
        }
        // Clearing the extras makes the wreck count start from zero.
        world.skinExtras.extrasBySkin.clear();
        ai.bodyInfo.pointArray = SnakeSpawner.seedBody(ai, 0, 0, 5);
    }

    /**
     * Lays the body in a straight line starting with the head at (x, y), each following point one
     * (dx, dy) step further along.
     */
    void place(SnakeInfo snake, float x, float y, float dx, float dy) {
        ArrayList<PointInfo> points = snake.bodyInfo.pointArray;
        for (int i = 0; i < points.size(); i++) {
            points.get(i).centerX = x + i * dx;
            points.get(i).centerY = y + i * dy;
        }
    }

    /**
     * A new grid on every call keeps points from earlier placements out of the step.
     */
    SnakeAi think(SnakeInfo snake) {
        MeshGrid grid = new MeshGrid();
        player.bodyInfo.distributeToMeshes(grid);
        ai.bodyInfo.distributeToMeshes(grid);
        grid.addFoods(foods);
        SnakeAi brain = new SnakeAi(grid, world.skinExtras, world.listener);
        brain.think(snake);
        return brain;
    }

    int wrecks(SnakeInfo snake) {
        return world.skinExtras.extrasBySkin.get(snake.skinInfo).wreck.foods.size();
    }

    @Test
    public void headTouchingABodyWrecksTheToucherIntoWrecksAndCreditsTheOwner() {
        place(player, 0, 0, w, 0);
        // The AI head lies on the line of the player's body along x, and the AI's own body trails
        // upward from it.
        place(ai, 10 * w, 0, 0, w);
        think(ai);
        assertFalse(ai.snakeStatus.enabled);
        assertTrue(player.snakeStatus.enabled);
        // The player, as owner of the body that was hit, goes from seed 0 to 1, and its hash is
        // refreshed to match.
        assertEquals(1, player.snakeStatus.seed);
        assertEquals(player.snakeStatus.computeHash(), player.snakeStatus.hash);
        // The wreck holds one food for each AI segment.
        assertEquals(ai.bodyInfo.getSegmentCount(), wrecks(ai));
    }

    @Test
    public void spawnProtectionOfEitherSnakePreventsTheWreck() {
        for (SnakeInfo guarded : new SnakeInfo[]{ai, player}) {
            reset();
            // Any non-zero protection on either snake prevents the wreck; 60 is simply non-zero.
            guarded.snakeStatus.spawnProtection = 60;
            place(player, 0, 0, w, 0);
            place(ai, 10 * w, 0, 0, w);
            think(ai);
            assertTrue(ai.snakeStatus.enabled);
            assertEquals(0, player.snakeStatus.seed);
        }
    }

    @Test
    public void headOnTheHeadNearerTheOthersNeckLosesWhoeverThinks() {
        for (SnakeInfo thinker : new SnakeInfo[]{ai, player}) {
            reset();
            place(ai, 0, 0, w, 0);
            // Worked distances: the AI head at the origin is about 1.80w from the player's neck at
            // (-1.5w, -w), while the player head at (-w, 0) is 2w from the AI neck at (w, 0), so
            // the AI loses whichever snake thinks.
            place(player, -w, 0, -w / 2, -w);
            think(thinker);
            assertFalse(ai.snakeStatus.enabled);
            assertTrue(player.snakeStatus.enabled);
            assertEquals(1, player.snakeStatus.seed);
        }
        reset();
        place(ai, 0, 0, w, 0);
        // Both snakes lie straight along x, so each head is exactly 2w from the other's neck; with
        // that tie both are wrecked.
        place(player, -w, 0, -w, 0);
        think(ai);
        assertFalse(player.snakeStatus.enabled);
        assertFalse(ai.snakeStatus.enabled);
    }

    @Test
    public void theThreatIsTheSegmentWithTheSmallestGapInTheViewCone() {
        // A short five-point player body keeps every point within the AI's view cone.
        player.bodyInfo.pointArray = SnakeSpawner.seedBody(player, 0, 0, 5);
        place(ai, 0, 0, -w, 0);
        ai.moveInfo.cur_direction = 0;
        // The AI faces along +x with its body behind it; the player's points start 1.8w ahead and
        // step 0.06w further each, so the nearest one, the player's head, is the threat.
        place(player, 1.8f * w, 0, 0.06f * w, 0);
        SnakeAi brain = think(ai);
        assertTrue(ai.snakeStatus.enabled);
        assertEquals(1.8f * w, brain.threatX, 1e-4);
    }

    @Test
    public void theHeadMustKeepSixTenthsOfItsWidthInsideTheField() {
        // Each row holds head x, head y, and 1 if the AI must survive: heads 0.7w inside an edge
        // are kept and heads 0.5w inside are wrecked, on both the maximum and the minimum sides.
        float[][] heads = {{SnakeAi.maxX - 0.7f * w, 0, 1}, {SnakeAi.maxX - 0.5f * w, 0, 0},
                {0, SnakeAi.maxY - 0.7f * w, 1}, {0, SnakeAi.minY + 0.5f * w, 0}, {SnakeAi.minX + 0.7f * w, 0, 1}};
        for (float[] head : heads) {
            reset();
            place(player, 0, 0, w, 0);
            place(ai, head[0], head[1], 0, 0);
            think(ai);
            assertEquals(head[2] == 1, ai.snakeStatus.enabled);
            // Going out of the field credits nobody, so the player's seed stays 0.
            assertEquals(0, player.snakeStatus.seed);
        }
    }

    @Test
    public void foodInReachIsEatenAndEveryCalcSpeedFoodsGrowOneSegment() {
        ai.snakeStatus.enabled = false;
        place(player, 0, 0, w, 0);
        // The food at 5w is out of reach, while the five foods at the origin are under the head.
        FoodInfo far = new FoodInfo(0, 5 * w);
        foods.add(far);
        for (int i = 0; i < 5; i++) {
            foods.add(new FoodInfo(0, 0));
        }
        think(player);
        // levelIndex counts the foods eaten toward the next segment; five foods stay below this
        // length's threshold of 6, so there is no growth yet.
        assertEquals(5, player.snakeStatus.levelIndex);
        assertEquals(5, player.bodyInfo.getSegmentCount());
        assertTrue(far.isNormal());
        // Eaten food switches to its animation, while the food out of reach stays in its normal
        // state.
        assertTrue(foods.get(1).isAnimating());
        foods.clear();
        foods.add(new FoodInfo(0, 0));
        // The sixth food reaches the threshold of 6, so the count resets to 0 and one segment is
        // added.
        think(player);
        assertEquals(0, player.snakeStatus.levelIndex);
        assertEquals(6, player.bodyInfo.getSegmentCount());
    }
}
