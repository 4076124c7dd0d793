/*
 * Exercises the game surface inside GameActivity: the timer ending a round, kill pay-out when the
 * session check fails, and reuse of wreck food. start() resets SnakePrefs, builds the activity and
 * calls the renderer's surface callbacks by hand, so each test can advance the game one frame at a
 * time with onDrawFrame. wreck takes a snake out of spawn protection, moves its head to (0, 100)
 * and draws one frame, after which the tests expect that snake to be dead. The tests then wait for
 * the game-over view or inspect the wreck food pool of the dead snake's skin.
 */
package com.alvotia.reptilecombat.module.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.alvotia.reptilecombat.R;
import com.alvotia.reptilecombat.TestSupport;
import com.alvotia.reptilecombat.activity.GameActivity;
import com.alvotia.reptilecombat.module.game.food.FoodInfo;
import com.alvotia.reptilecombat.module.game.snake.SnakeInfo;
import com.alvotia.reptilecombat.ui.GameOverView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowSoundPool;

import java.util.ArrayList;
import java.util.IdentityHashMap;

import app.game.food.RandomFoodPool;
import app.info.SoundManager;
import app.prefs.SnakePrefs;
import server.GameApiServer;

@RunWith(RobolectricTestRunner.class)
public class SnakeSurfaceViewTest {
    static final GameApiServer server = TestSupport.server;

    GameActivity game;
    SnakeSurfaceView view;
    GameOverView over;

    @Before
    public void start() {
        // Clears the SnakePrefs singleton that an earlier test may have left behind, before the
        // activity is built.
        SnakePrefs.instance = null;
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
        view = game.snakeSurfaceView;
        over = game.gameInfoView.gameOverView;
        // The renderer's setup is driven directly with null GL objects and the view's laid-out
        // size, so later onDrawFrame calls have a surface size to work with.
        view.renderer.onSurfaceCreated(null, null);
        view.renderer.onSurfaceChanged(null, view.getWidth(), view.getHeight());
        TestSupport.settle(200);
    }

    void wreck(SnakeInfo snake) {
        snake.snakeStatus.enabled = true;
        // Spawn protection is zeroed and the snake enabled, so the next frame can end it.
        snake.snakeStatus.spawnProtection = 0;
        snake.bodyInfo.getFirstPoint().centerX = 0;
        snake.bodyInfo.getFirstPoint().centerY = 100;
        view.renderer.onDrawFrame(null);
    }

    @Test
    public void timeUpEndsTheGameOnceAndStopsTheCountdown() throws Exception {
        ShadowSoundPool sounds = Shadows.shadowOf(SoundManager.getInstance().soundPool);
        sounds.clearPlayed();
        // With one second left, the running countdown reaches zero on its next tick.
        view.remainingTime = 1;
        TestSupport.waitUntil(() -> over.getVisibility() == View.VISIBLE);
        // Waits through further ticks after game over, so a second end of the game would show up
        // as a second play of the end sound or as a live timer.
        Thread.sleep(2500);
        TestSupport.settle(200);
        assertNull(view.countdownTimer);
        assertEquals(0, view.remainingTime);
        assertEquals(1, sounds.getResourcePlaybacks(R.raw.end).size());
    }

    @Test
    public void aSessionWhoseHashDoesNotMatchPaysNoKills() {
        // Seed 7 makes the session hash fail to match, so the kill count shown is 0 while the
        // length still equals the score taken before the wreck.
        view.playerSnake.snakeStatus.seed = 7;
        int length = view.playerSnake.getScore();
        wreck(view.playerSnake);
        TestSupport.waitUntil(() -> over.getVisibility() == View.VISIBLE);
        assertEquals("0", over.killText.getText().toString());
        assertEquals(length + "", over.lengthText.getText().toString());
    }

    @Test
    public void deadWrecksArePooledAndTakenByTheNextWreck() {
        SnakeInfo ai = view.reviveManager.snakes.get(0);
        wreck(ai);
        // Wreck food is pooled per skin and looked up through the dead snake's skinInfo.
        RandomFoodPool pool = view.skinExtras.extrasBySkin.get(ai.skinInfo).wreck;
        ArrayList<FoodInfo> first = new ArrayList<>(pool.foods);
        // Each wreck leaves at least as many foods as the body has segments minus 2.
        assertTrue(first.size() >= ai.bodyInfo.getSegmentCount() - 2);
        for (FoodInfo food : first) {
            // Marking every food dead lets the next frame move all of them from foods into pooled.
            food.status = FoodInfo.STATUS_DIE;
        }
        view.renderer.onDrawFrame(null);
        assertTrue(pool.foods.isEmpty());
        assertEquals(first.size(), pool.pooled.size());
        wreck(ai);
        // Identity keys make reuse mean the very same FoodInfo objects, not merely equal ones.
        IdentityHashMap<FoodInfo, Boolean> reused = new IdentityHashMap<>();
        for (FoodInfo food : first) {
            reused.put(food, true);
        }
        int taken = 0;
        for (FoodInfo food : pool.foods) {
            assertTrue(food.isNormal());
            taken += reused.containsKey(food) ? 1 : 0;
        }
        // The second wreck takes as many pooled foods as it needs or as exist: with 10 pooled and
        // 12 new foods, 10 are taken and 0 stay pooled; with 10 pooled and 8 new, 8 are taken and
        // 2 stay.
        assertEquals(Math.min(first.size(), pool.foods.size()), taken);
        assertEquals(first.size() - taken, pool.pooled.size());
    }
}
