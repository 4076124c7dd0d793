/*
 * Drives GameActivity under Robolectric without a real GL surface. play launches a game from a
 * HomeActivity button and calls the renderer's surface callbacks by hand. From then on, the game
 * advances only when frames calls onDrawFrame, while the countdown, sounds and network run through
 * the looper. Helpers steer through the roulette with touches sent to the decor view, grow the
 * player, stack an AI on the player's body, or push the player's head past the border. The tests
 * then check HUD text, sounds, SnakePrefs values and the shared server's record.
 */
package com.alvotia.reptilecombat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.URL;

import com.alvotia.reptilecombat.R;
import com.alvotia.reptilecombat.TestSupport;
import com.alvotia.reptilecombat.module.game.SnakeSurfaceView;
import com.alvotia.reptilecombat.module.game.food.FoodInfo;
import com.alvotia.reptilecombat.module.game.snake.PointInfo;
import com.alvotia.reptilecombat.module.game.snake.SnakeInfo;
import com.alvotia.reptilecombat.ui.GameOverView;
import com.alvotia.reptilecombat.ui.GameRankView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

import app.display.ScreenMetrics;
import app.network.ApiConfig;
import app.info.SoundManager;
import app.prefs.SnakePrefs;
import server.GameApiServer;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
    static final GameApiServer server = TestSupport.server;
    /**
     * Any of these five counts, so killSoundPlayed does not depend on which kill-streak sound
     * plays.
     */
    static final int[] KILL_SOUNDS = {R.raw.killing, R.raw.ok_2_double_kill, R.raw.ok_3_triple_kill, R.raw.ok_4_quatre_kill, R.raw.ok_5_penta_kill};

    HomeActivity home;
    ActivityController<GameActivity> controller;
    GameActivity game;
    SnakeSurfaceView view;
    ShadowSoundPool sounds;

    @Before
    public void freshPrefs() {
        // A new process reads the prefs of this test's application.
        SnakePrefs.instance = null;
        // Each test starts its games from this home screen, so settings changed on it carry into
        // the game.
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    void play(int button) {
        home.findViewById(button).performClick();
        Intent intent = Shadows.shadowOf(home).getNextStartedActivity();
        // Built from the intent home started, so the game gets the mode chosen by the button.
        controller = Robolectric.buildActivity(GameActivity.class, intent).setup();
        game = controller.get();
        view = game.snakeSurfaceView;
        // There is no GL context, so the callbacks get null arguments, and the size comes from the
        // laid-out view.
        view.renderer.onSurfaceCreated(null, null);
        view.renderer.onSurfaceChanged(null, view.getWidth(), view.getHeight());
        TestSupport.settle(200);
        // The pool is taken after settling and its history cleared, so sounds from the game's
        // start never satisfy later checks.
        sounds = Shadows.shadowOf(SoundManager.getInstance().soundPool);
        sounds.clearPlayed();
    }

    void frames(int count) {
        for (int i = 0; i < count; i++) {
            view.renderer.onDrawFrame(null);
        }
    }

    void steer(float dy) {
        // Presses the roulette 80 dp in from its top-left corner and then moves dy pixels down the
        // screen from there.
        int center = ScreenMetrics.dpToPx(80);
        touch(game.rouletteView, MotionEvent.ACTION_DOWN, center, center);
        touch(game.rouletteView, MotionEvent.ACTION_MOVE, center, center + dy);
    }

    void touch(View target, int action, float x, float y) {
        int[] at = new int[2];
        target.getLocationOnScreen(at);
        // Sending through the decor view runs normal hit testing, so the event reaches whatever
        // view lies at the target's screen location plus the offset.
        game.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + x, at[1] + y, 0));
    }

    SnakeInfo player() {
        return view.playerSnake;
    }

    void grow(int segments) {
        for (int i = 0; i < segments; i++) {
            player().extendBody();
        }
    }

    GameOverView dieByBorder() {
        // Putting the head at x = 100 is expected to cross the border, so the next frame kills the
        // player; the game-over view appears through the looper.
        player().bodyInfo.getFirstPoint().centerX = 100;
        frames(1);
        GameOverView over = game.gameInfoView.gameOverView;
        TestSupport.waitUntil(() -> over.getVisibility() == View.VISIBLE);
        return over;
    }

    boolean killSoundPlayed() {
        for (int id : KILL_SOUNDS) {
            if (sounds.wasResourcePlayed(id)) {
                return true;
            }
        }
        return false;
    }

    SnakeInfo killAiOnPlayer() {
        // The snake at index 1 is the victim. Clearing its spawn protection lets the collision
        // count.
        SnakeInfo ai = view.reviveManager.snakes.get(1);
        ai.snakeStatus.spawnProtection = 0;
        // Every AI point is stacked on the player's sixteenth body point, so one frame makes the
        // AI hit the player's body.
        PointInfo body = player().bodyInfo.pointArray.get(15);
        for (PointInfo point : ai.bodyInfo.pointArray) {
            point.centerX = body.centerX;
            point.centerY = body.centerY;
        }
        frames(1);
        TestSupport.settle(200);
        return ai;
    }

    String text(TextView textView) {
        return textView.getText().toString();
    }

    @Test
    public void timedGameCountsDownAndTimeUpEndsIt() {
        play(R.id.button_timed_game);
        assertEquals(2, view.gameType);
        // Just after start the clock reads 05:00 or a value in 04:5x, depending on how long setup
        // took.
        TestSupport.waitUntil(() -> text(game.gameInfoView.messageText).matches("0(5:00|4:5\\d)"));
        // With one second left, the next countdown tick reaches zero and ends the game without
        // waiting five minutes.
        view.remainingTime = 1;
        TestSupport.waitUntil(() -> game.gameInfoView.gameOverView.getVisibility() == View.VISIBLE);
        assertEquals("00:00", text(game.gameInfoView.messageText));
        // The timer field is cleared by looper work after time-up, so the test waits for it before
        // running one more frame.
        TestSupport.waitUntil(() -> view.countdownTimer == null);
        frames(1);
        assertFalse(player().snakeStatus.enabled);
    }

    @Test
    public void endlessGameHasNoCountdown() throws Exception {
        play(R.id.button_endless_game);
        assertEquals(1, view.gameType);
        // Real time passes here, so a countdown, if one had been started, would have had time to
        // tick.
        Thread.sleep(1500);
        TestSupport.settle(200);
        assertNull(view.countdownTimer);
        assertEquals("", text(game.gameInfoView.messageText));
    }

    @Test
    public void rouletteTouchTurnsTheHeading() {
        play(R.id.button_timed_game);
        float startY = player().bodyInfo.getFirstPoint().centerY;
        steer(30);
        // steer(30) drags 30 px down the screen from the roulette centre, which must set the
        // target heading to 3π/2.
        assertEquals(Math.PI * 3 / 2, player().moveInfo.target_rad, 1e-4);
        // Twenty frames let cur_direction finish turning onto the target, after which the head's y
        // has decreased.
        frames(20);
        assertEquals(player().moveInfo.target_rad, player().moveInfo.cur_direction, 1e-4);
        assertTrue(player().bodyInfo.getFirstPoint().centerY < startY);
    }

    @Test
    public void heldActionButtonBoostsAndCostsLength() {
        play(R.id.button_timed_game);
        // Moving all food to x = -100 keeps eating from offsetting the length the boost spends.
        for (FoodInfo food : view.foodGenerator.foods) {
            food.posX = -100;
        }
        grow(6);
        int segments = player().bodyInfo.getSegmentCount();
        int score = player().getScore();
        touch(game.actionButton, MotionEvent.ACTION_DOWN, 10, 10);
        // Speed 2 doubles the step, so the next frame moves the head's x by exactly 2 × dirDx.
        assertEquals(2, player().snakeStatus.speed);
        float x = player().bodyInfo.getFirstPoint().centerX;
        frames(1);
        assertEquals(2 * player().moveInfo.dirDx, player().bodyInfo.getFirstPoint().centerX - x, 1e-5);
        // After 25 more boosted frames, one segment and some score are gone, and the lost length
        // shows up as dropped food under the player's skin.
        frames(25);
        assertEquals(segments - 1, player().bodyInfo.getSegmentCount());
        assertTrue(player().getScore() < score);
        assertFalse(view.skinExtras.extrasBySkin.get(player().skinInfo).drop.foods.isEmpty());
        touch(game.actionButton, MotionEvent.ACTION_UP, 10, 10);
        assertEquals(1, player().snakeStatus.speed);
    }

    @Test
    public void eatingFoodGrowsAndShowsLength() {
        play(R.id.button_endless_game);
        PointInfo head = player().bodyInfo.getFirstPoint();
        // Six foods stacked on the head are all eaten in one frame, after which the test expects 6
        // segments and a length above 30.
        for (int i = 0; i < 6; i++) {
            FoodInfo food = view.foodGenerator.foods.get(i);
            food.posX = head.centerX;
            food.posY = head.centerY;
        }
        frames(1);
        TestSupport.settle(200);
        assertEquals(6, player().bodyInfo.getSegmentCount());
        // The label uses a full-width colon, so the expected string must match it exactly.
        assertEquals("Length：" + player().getScore(), text(game.gameInfoView.timeText));
        assertTrue(player().getScore() > 30);
    }

    @Test
    public void aiSnakeDiesIntoWrecksAndRevives() throws Exception {
        play(R.id.button_endless_game);
        SnakeInfo ai = view.reviveManager.snakes.get(0);
        ai.snakeStatus.spawnProtection = 0;
        // Pushing the AI to x = 100 kills it on the next frame and leaves wreck food under its
        // skin.
        ai.bodyInfo.getFirstPoint().centerX = 100;
        frames(1);
        assertFalse(ai.snakeStatus.enabled);
        assertFalse(view.skinExtras.extrasBySkin.get(ai.skinInfo).wreck.foods.isEmpty());
        // Runs up to 300 frames, with short real sleeps, until the AI is enabled again. It must
        // then respawn near x = 0 with 5 segments and fresh spawn protection.
        for (int i = 0; i < 300 && !ai.snakeStatus.enabled; i++) {
            frames(1);
            Thread.sleep(2);
        }
        assertTrue(ai.snakeStatus.enabled);
        assertTrue(ai.snakeStatus.spawnProtection > 50);
        assertEquals(5, ai.bodyInfo.getSegmentCount());
        assertTrue(Math.abs(ai.bodyInfo.getFirstPoint().centerX) < 4);
    }

    @Test
    public void killCountsShowsAndPlaysSound() {
        play(R.id.button_timed_game);
        SnakeInfo ai = killAiOnPlayer();
        assertFalse(ai.snakeStatus.enabled);
        // After one kill the player's seed is 1 and the HUD shows the kill count with a full-width
        // colon.
        assertEquals(1, player().snakeStatus.seed);
        assertEquals("Killed：1", text(game.gameInfoView.scoreText));
        assertTrue(killSoundPlayed());
    }

    @Test
    public void rankListShowsTopTenEverySixtyFrames() {
        play(R.id.button_timed_game);
        GameRankView rank = game.gameInfoView.gameRankView;
        assertEquals(10, rank.adapter.getCount());
        SnakeInfo ai = view.reviveManager.snakes.get(0);
        // Picks the lowest-scoring snake, so its rise to first place can only come from the 60
        // segments added below.
        for (SnakeInfo snake : view.reviveManager.snakes) {
            ai = snake.getScore() < ai.getScore() ? snake : ai;
        }
        for (int i = 0; i < 60; i++) {
            ai.extendBody();
        }
        // The list refreshes every sixtieth frame. After 59 frames the grown snake is not yet
        // first, and the sixtieth frame moves it to the top.
        frames(59);
        TestSupport.settle(200);
        assertFalse(ai.name.equals(rank.entries.get(0).name));
        frames(1);
        TestSupport.settle(200);
        assertEquals(ai.name, rank.entries.get(0).name);
        View row = rank.adapter.getView(0, null, rank.listView);
        assertEquals(ai.name, text(row.findViewById(R.id.text_name)));
        // Entries must be in non-increasing score order.
        for (int i = 1; i < rank.entries.size(); i++) {
            assertTrue(rank.entries.get(i - 1).score >= rank.entries.get(i).score);
        }
    }

    @Test
    public void recordHeaderShowsTheBestScoreOfTheMode() throws Exception {
        play(R.id.button_endless_game);
        // 170 segments is enough length for the server to rank the score, so the first game leaves
        // a record.
        grow(170);
        GameOverView over = dieByBorder();
        // Waiting for the rank line ensures the score was submitted before the second game reads
        // the record.
        TestSupport.waitUntil(() -> text(over.rankStatus).startsWith("You have defeated"));
        play(R.id.button_endless_game);
        GameRankView rank = game.gameInfoView.gameRankView;
        TestSupport.waitUntil(() -> text(rank.hintView).length() > 0);
        // Other tests' scores share the server, so the record is read from it.
        HttpURLConnection top = (HttpURLConnection) new URL(ApiConfig.TOP_SCORE).openConnection();
        top.setDoOutput(true);
        top.getOutputStream().write("uid=record".getBytes());
        // The header must show the nickname and score from data.endless_top_info in the server's
        // reply.
        JsonObject best = JsonParser.parseString(new String(top.getInputStream().readAllBytes()))
                .getAsJsonObject().getAsJsonObject("data").getAsJsonObject("endless_top_info");
        assertEquals(best.get("nickname").getAsString(), text(rank.titleView));
        assertEquals(best.get("score").getAsInt() + "", text(rank.hintView));
    }

    @Test
    public void gameOverShowsStatsAndPlaysEndSound() {
        play(R.id.button_timed_game);
        killAiOnPlayer();
        int length = player().getScore();
        GameOverView over = dieByBorder();
        // With one kill and no growth, the over screen shows the current length and kill count,
        // and the test expects the not-ranked message.
        assertEquals(length + "", text(over.lengthText));
        assertEquals("1", text(over.killText));
        assertEquals("Not in the ranking!", text(over.rankStatus));
        assertTrue(sounds.wasResourcePlayed(R.raw.end));
        assertTrue(view.gameEnded);
    }

    @Test
    public void longGameSubmitsScoreAndShowsRank() {
        play(R.id.button_timed_game);
        grow(170);
        GameOverView over = dieByBorder();
        // Any whole percentage is accepted, because other tests' scores share the server.
        TestSupport.waitUntil(() -> text(over.rankStatus).matches("You have defeated \\d+% of players!"));
    }

    @Test
    public void restartStartsANewGame() {
        play(R.id.button_timed_game);
        grow(3);
        GameOverView over = dieByBorder();
        over.restartButton.performClick();
        // Restart hides the over view at once. One frame later, a new game has a 5-segment player,
        // at least 299 s on the clock and a running countdown.
        assertEquals(View.GONE, over.getVisibility());
        frames(1);
        assertFalse(view.gameEnded);
        assertTrue(player().snakeStatus.enabled);
        assertEquals(5, player().bodyInfo.getSegmentCount());
        assertTrue(view.remainingTime >= 299);
        assertNotNull(view.countdownTimer);
    }

    @Test
    public void reviveByDiamondKeepsTheLength() {
        play(R.id.button_timed_game);
        // One stored diamond pays for the revive. The player returns with 8 segments, which is 5
        // at the start plus the 3 grown.
        SnakePrefs.getInstance().prefs.edit().putInt("key_diamond", 1).commit();
        grow(3);
        GameOverView over = dieByBorder();
        over.reviveButton.performClick();
        assertEquals(0, SnakePrefs.getInstance().prefs.getInt("key_diamond", -1));
        assertEquals(View.GONE, over.getVisibility());
        frames(1);
        assertTrue(player().snakeStatus.enabled);
        assertEquals(8, player().bodyInfo.getSegmentCount());
    }

    @Test
    public void reviveByRewardedAdGrantsADiamond() {
        play(R.id.button_timed_game);
        // With no diamonds, the first revive tap is expected to play the rewarded ad. That grants
        // one diamond and a toast and leaves the over view up; the second tap spends the diamond.
        TestSupport.waitUntil(() -> GameActivity.rewardedAd.isLoaded());
        GameOverView over = dieByBorder();
        over.reviveButton.performClick();
        TestSupport.waitUntil(() -> SnakePrefs.getInstance().prefs.getInt("key_diamond", 0) == 1);
        TestSupport.settle(200);
        assertEquals("You have been given a chance to resurrect yourself!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, over.getVisibility());
        over.reviveButton.performClick();
        frames(1);
        assertTrue(player().snakeStatus.enabled);
        assertEquals(0, SnakePrefs.getInstance().prefs.getInt("key_diamond", -1));
    }

    @Test
    public void shareFromGameOverSendsTheLength() {
        play(R.id.button_timed_game);
        int length = player().getScore();
        dieByBorder().shareButton.performClick();
        // The chooser wraps the share intent in EXTRA_INTENT, and the share text must contain the
        // player's length.
        Intent chooser = Shadows.shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("length " + length + "!"));
    }

    @Test
    public void pauseAndResumeKeepTheCountdown() throws Exception {
        play(R.id.button_timed_game);
        TestSupport.waitUntil(() -> view.remainingTime < 300);
        // Pausing clears the timer and stores the remaining seconds under REMAIN_TIME. 1.5 s of
        // real time while paused must not change the value, and resume ticks on from it.
        controller.pause();
        int left = view.remainingTime;
        assertNull(view.countdownTimer);
        assertEquals(left, SnakePrefs.getInstance().prefs.getInt("REMAIN_TIME", -1));
        Thread.sleep(1500);
        assertEquals(left, view.remainingTime);
        controller.resume();
        assertEquals(left, view.remainingTime);
        TestSupport.waitUntil(() -> view.remainingTime < left);
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() {
        play(R.id.button_timed_game);
        // The first press only shows a toast; the second, well within two seconds, finishes the
        // activity.
        game.onBackPressed();
        assertEquals("Press again to exit the game", ShadowToast.getTextOfLatestToast());
        assertFalse(game.isFinishing());
        game.onBackPressed();
        assertTrue(game.isFinishing());
    }

    @Test
    public void settingsHandAndSoundSwitchesTakeEffectInGame() {
        home.findViewById(R.id.button_settings).performClick();
        Dialog settings = ShadowDialog.getLatestDialog();
        // Toggling the hand switch puts the roulette on the right. Turning sound off means a later
        // kill plays none of KILL_SOUNDS, though the kill still counts.
        settings.findViewById(R.id.right_mode_toggle).performClick();
        settings.findViewById(R.id.sound_toggle).performClick();
        play(R.id.button_timed_game);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) game.rouletteView.getLayoutParams();
        assertEquals(RelativeLayout.TRUE, params.getRule(RelativeLayout.ALIGN_PARENT_RIGHT));
        int[] at = new int[2];
        game.rouletteView.getLocationOnScreen(at);
        int center = ScreenMetrics.dpToPx(80);
        // Sent straight to the surface view, 30 px up from the roulette centre. The expected
        // heading π/2 is the opposite of the downward steer's 3π/2.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, at[0] + center, at[1] + center - 30, 0));
        assertEquals(Math.PI / 2, player().moveInfo.target_rad, 1e-4);
        killAiOnPlayer();
        assertEquals(1, player().snakeStatus.seed);
        assertFalse(killSoundPlayed());
    }
}
