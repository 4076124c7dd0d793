/*
 * Runs the landscape snake game screen: onCreate inflates the layout, wires the roulette and info
 * views into the SnakeSurfaceView, puts the roulette and the boost button in opposite bottom
 * corners according to the "is_operate_left" preference, configures the mobile ads SDK and loads a
 * rewarded ad. The countdown's remaining time passes through the "REMAIN_TIME" preference:
 * onCreate resets it to 300, onPause saves the surface view's value, and onResume restores it for
 * game type 2, except on the resume right after onCreate. Holding the action button boosts the
 * player snake, and releasing it sets speed back to 1.
 */
package com.alvotia.reptilecombat.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.adapter.listeners.NetUtils;
import app.ads.GameInitListener;
import app.dialog.DialogUtils;
import app.prefs.SnakePrefs;
import app.info.SoundManager;
import app.display.ScreenMetrics;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.alvotia.reptilecombat.R;
import com.alvotia.reptilecombat.base.SkApplication;
import com.alvotia.reptilecombat.module.game.GameInfoView;
import com.alvotia.reptilecombat.module.game.RouletteView;
import com.alvotia.reptilecombat.module.game.SnakeSurfaceView;
import com.alvotia.reptilecombat.module.game.snake.SnakeInfo;

public class GameActivity extends BaseActivity {

    /**
     * Static handle to the latest created GameActivity, set in onCreate and cleared in onDestroy.
     */
    public static Context activityContext = null;
    /**
     * True until the first onResume after onCreate, so that resume leaves the fresh countdown
     * alone.
     */
    public boolean skipNextResume = true;
    public RouletteView rouletteView;
    public SnakeSurfaceView snakeSurfaceView;

    public GameInfoView gameInfoView;
    public ImageButton actionButton;
    /**
     * Static, so all instances share it; each onCreate replaces it with a newly loaded ad.
     */
    public static RewardedAd rewardedAd = null;
    /**
     * Starts at 0, so the first back press always only shows the exit hint.
     */
    public long lastBackPressTime = 0;
    public static boolean isFirstGame = false;
    /**
     * -1 means "first_game" has not yet been read in this process; because the field is static,
     * later activity instances keep the first answer.
     */
    public static int firstGameState = -1;

    /**
     * Instance field, so each new activity instance configures and initializes the ads SDK once in
     * its own onCreate.
     */
    public boolean adsInitialized = false;


    @Override
    public void onBackPressed() {
        long currentTime = System.currentTimeMillis();
        // Two presses within 2000 ms exit: after a hint at t=10000, a press at 11500 (gap 1500)
        // closes the activity, while a press at 12500 (gap 2500) shows the hint again and restarts
        // the window.
        if (currentTime - lastBackPressTime > 2000L) {
            // 提示用户再次点击退出
            Toast.makeText(SkApplication.instance,  "Press again to exit the game", Toast.LENGTH_SHORT).show();
            lastBackPressTime = currentTime;
        } else {
            // 执行退出操作
            closeActivity();
        }

    }

    /**
     * 游戏界面入口
     */
    public static void start(Context context) {
        // context must be an Activity because it is cast for the transition animation; any other
        // Context throws ClassCastException.
        context.startActivity(new Intent(context, GameActivity.class));
        ((Activity) context).overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Forces landscape; an exception from setRequestedOrientation is printed and ignored.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            try {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        setContentView(R.layout.activity_game);
        activityContext = this;
        snakeSurfaceView = findViewById(R.id.snakeSurfaceView);
        gameInfoView = findViewById(R.id.gameInfoView);
        rouletteView = findViewById(R.id.rouletteView);
        actionButton = findViewById(R.id.actionBtn);
        snakeSurfaceView.setRouletteView(rouletteView);
        snakeSurfaceView.setGameInfoView(gameInfoView);
        // Width comes from RouletteView.viewHeight and height from viewWidth; both branches below
        // replace these params with ones that also fix the side.
        RelativeLayout.LayoutParams rouletteParams = new RelativeLayout.LayoutParams(RouletteView.viewHeight, RouletteView.viewWidth);
        rouletteParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rouletteView.setLayoutParams(rouletteParams);
        actionButton.setOnTouchListener(new ActionTouchListener());

        // Resetting to 300 here means onResume reads 300 until onPause stores the live value;
        // commit writes synchronously.
        SnakePrefs.getInstance().prefs.edit().putInt("REMAIN_TIME", 300).commit();
        skipNextResume = true;
        if (firstGameState == -1) {
            // A missing key reads as 0, so only the first launch sees 0, and 1 is stored
            // immediately afterwards.
            firstGameState = SnakePrefs.getInstance().prefs.getInt("first_game", 0);
            SnakePrefs.getInstance().prefs.edit().putInt("first_game", 1).commit();
            isFirstGame = firstGameState == 0;
        }
        // Left layout (the default when the key is absent): roulette at bottom-left with offsetX
        // equal to the margin, and an 80 dp boost button at bottom-right with 40 dp margins.
        if (SnakePrefs.getInstance().prefs.getBoolean("is_operate_left", true)) {
            RelativeLayout.LayoutParams rouletteParams2 = new RelativeLayout.LayoutParams(RouletteView.viewHeight, RouletteView.viewWidth);
            rouletteParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);//对齐父布局的底部
            rouletteParams2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);//对齐父布局的左侧
            rouletteView.setLayoutParams(rouletteParams2);
            rouletteView.offsetX = RouletteView.margin;

            RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(ScreenMetrics.dpToPx(80.0F), ScreenMetrics.dpToPx(80.0F));
            btnParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            btnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            btnParams.rightMargin = ScreenMetrics.dpToPx(40.0F);
            btnParams.bottomMargin = ScreenMetrics.dpToPx(40.0F);
            actionButton.setLayoutParams(btnParams);
        } else {
            RelativeLayout.LayoutParams rouletteParams2 = new RelativeLayout.LayoutParams(RouletteView.viewHeight, RouletteView.viewWidth);
            rouletteParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);//对齐父布局的底部
            rouletteParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);//对齐父布局的右侧
            rouletteView.setLayoutParams(rouletteParams2);
            // offsetX is the roulette's left edge in screen pixels plus the margin; e.g. width
            // 1920, viewHeight 400, margin 20 gives 1540.
            rouletteView.offsetX = ScreenMetrics.getScreenWidth() - RouletteView.viewHeight + RouletteView.margin;

            RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(ScreenMetrics.dpToPx(80.0F), ScreenMetrics.dpToPx(80.0F));
            btnParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            btnParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            btnParams.leftMargin = ScreenMetrics.dpToPx(40.0F);
            btnParams.bottomMargin = ScreenMetrics.dpToPx(40.0F);
            actionButton.setLayoutParams(btnParams);
        }

        if (!adsInitialized) {
            // Child-directed tagging is set on the global request configuration before initialize,
            // so it applies to the requests that follow.
            RequestConfiguration requestConfiguration = MobileAds.getRequestConfiguration().toBuilder().setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE).build();
            MobileAds.setRequestConfiguration(requestConfiguration);
            // Initialize the Google Mobile Ads SDK.
            MobileAds.initialize(this, new GameInitListener(this));
            adsInitialized = true;

        }
        rewardedAd = createAndLoadRewardedAd();

    }


    @Override
    public void onPause() {
        super.onPause();
        // The countdown is stopped before remainingTime is read, so the value saved is the one it
        // stopped at.
        snakeSurfaceView.stopCountdown();
        int remainingTime = snakeSurfaceView.remainingTime;
        SnakePrefs.getInstance().prefs.edit().putInt("REMAIN_TIME", remainingTime).commit();
        //app退到后台时把声音停掉
        SoundManager.getInstance().stopBgMusic();
        // Open dialogs are dismissed whenever the screen goes to the background.
        DialogUtils.dismissView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume after onCreate only clears the flag; later resumes restore the saved
        // time.
        if (skipNextResume == true) {
            skipNextResume = false;
        } else {
            // Only a running game of type 2 is restored: the countdown is stopped, set to the
            // saved time, shown as formatted text, then started again.
            if (snakeSurfaceView.gameType == 2 && !snakeSurfaceView.gameEnded) {
                snakeSurfaceView.stopCountdown();
                int remainingTime = SnakePrefs.getInstance().prefs.getInt("REMAIN_TIME", 300);
                snakeSurfaceView.remainingTime = remainingTime;
                String message = NetUtils.formatDuration(remainingTime);
                if (snakeSurfaceView.gameInfoView != null) {
                    snakeSurfaceView.gameInfoView.setMessage(message);
                }
                snakeSurfaceView.startCountdown();
            }
        }

        if (!snakeSurfaceView.gameEnded) { //游戏结束在resume的时候不需要播放音乐，要不然会重新进入游戏界面，背景音乐会马上响起来
            SoundManager.getInstance().playBgMusic();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A newer GameActivity may already have stored itself in its own onCreate, so the field is
        // cleared only if it still points to this instance.
        if (activityContext == this) {
            activityContext = null;
        }
    }

    public void closeActivity() {
        finish();
        // Plays the same push animations that start uses.
        overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        //横竖屏切换
    }


    /**
     * Holding the button calls startBoost. Release or cancel sets speed back to 1.
     */
    public class ActionTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    actionButton.setBackgroundResource(R.drawable.bg_btn_circle2);
                    // Touches before playerSnake exists only change the button background.
                    if (snakeSurfaceView.playerSnake != null) {
                        snakeSurfaceView.playerSnake.startBoost();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    actionButton.setBackgroundResource(R.drawable.bg_btn_circle);
                    if (snakeSurfaceView.playerSnake != null) {
                        // Release sets speed straight back to 1 instead of calling a method on the
                        // snake.
                        snakeSurfaceView.playerSnake.snakeStatus.speed = 1;
                    }
                    break;
            }

            // Every event is consumed, so after ACTION_DOWN the button also receives UP or CANCEL;
            // other actions such as MOVE only return true.
            return true;

        }
    }
}
