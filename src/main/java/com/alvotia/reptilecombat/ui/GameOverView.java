/*
 * Shows the end-of-round screen. setData fills in the kill count and length, passes the length to
 * a ShareView, and for high enough results posts the score to the ranking server through a
 * RankDisplayHandler. Both constructors save the context and then call initViews, which wires the
 * buttons: share, home, back and restart go through onClick, while revive has its own listener.
 * Revive and restart both hide this view and set renderer.pendingRestart on the GameActivity's
 * SnakeSurfaceView, so the context must be a GameActivity. Revive spends a stored diamond, or when
 * none are left it shows or reloads a rewarded ad.
 */
package com.alvotia.reptilecombat.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ads.GameRewardCallback;
import app.prefs.SnakePrefs;
import app.info.SoundManager;
import app.snake.GameConfig;
import app.network.ApiConfig;
import app.network.NetworkClient;
import app.net.handler.RankDisplayHandler;
import app.login.store.UserPrefs;

import com.alvotia.reptilecombat.R;
import com.alvotia.reptilecombat.activity.GameActivity;
import com.alvotia.reptilecombat.module.game.SnakeSurfaceView;
import com.alvotia.reptilecombat.module.game.snake.SnakeInfo;

import java.util.HashMap;

public class GameOverView extends LinearLayout implements View.OnClickListener{

    public Context context;
    public ImageView backButton;
    public TextView killText;
    public TextView lengthText;
    public TextView rankStatus;
    public LinearLayout shareButton;
    public LinearLayout homeButton;
    public LinearLayout restartButton;
    public ImageView reviveButton;
    public ShareView shareView;

    /**
     * Must run after initViews, because it writes to the text views and shareView that initViews
     * creates. Both checks are strict: kill 41 with length 500 is submitted, but kill 40 with
     * length 1000 is not.
     */
    public void setData(int kill, int length, int gameMode) {
        lengthText.setText(length + "");
        killText.setText(kill + "");
        shareView.setScore(length);
        //击杀数大于40或长度大于1000才参与排名
        if (kill > 40 || length > 1000) {
            rankStatus.setText("Getting ranking...");
            RankDisplayHandler.RankDisplayCallback cb = new RankCallback();
            RankDisplayHandler handler = new RankDisplayHandler(cb);
            String nickname = UserPrefs.loadUserInfo().nickname;
            HashMap<String, String> params = new HashMap<>();
            params.put("name", nickname);
            params.put("kill", kill + "");
            params.put("length", length + "");
            // Any mode other than 2 is sent as 1, so the server only receives 1 or 2.
            params.put("game_mode", (gameMode == 2 ? 2 : 1) + "");
            params.put("avatarURL", UserPrefs.getAvatar() + "");
            NetworkClient.post(ApiConfig.SUBMIT_SCORE, params, handler);
        } else {
            rankStatus.setText("Not in the ranking!");
        }
    }

    /**
     * Callback handed to RankDisplayHandler. It keeps a reference to the enclosing view in
     * gameOverView.
     */
    public class RankCallback implements RankDisplayHandler.RankDisplayCallback {
        public GameOverView gameOverView = GameOverView.this;
    }



    /**
     * Each click reads the diamond balance from SnakePrefs under key_diamond. With fewer than one
     * diamond, it shows the rewarded ad if it is loaded. Otherwise it replaces
     * GameActivity.rewardedAd with a newly loading ad, so the player must tap again once that ad
     * is ready.
     */
    public class ReviveClickListener implements OnClickListener {
        @Override
        public void onClick(View view) {
            int diamond = SnakePrefs.getInstance().prefs.getInt("key_diamond", 0);
            if (diamond < 1) {
                // 钻石不足时播放激励广告, 广告未加载好则重新加载
                GameActivity activity = (GameActivity) context;
                if (GameActivity.rewardedAd.isLoaded()) {
                    GameRewardCallback listener = new GameRewardCallback(activity);
                    GameActivity.rewardedAd.show(activity, listener);
                } else {
                    GameActivity.rewardedAd = activity.createAndLoadRewardedAd();
                }
            } else {
                // 扣除一颗钻石, 进行复活
                SnakePrefs.getInstance().prefs.edit().putInt("key_diamond", diamond - 1).commit();
                // The reduced balance is already saved at this point, because commit writes before
                // it returns; for example, 3 diamonds become 2 before play resumes.
                setVisibility(GONE);
                SnakeSurfaceView snakeSurfaceView = ((GameActivity) context).snakeSurfaceView;
                // Revive sets restartRequested to true and the restart button sets it to false, so
                // this flag is what tells the two paths apart.
                snakeSurfaceView.restartRequested = true;
                SnakeInfo playerSnake = snakeSurfaceView.playerSnake;
                // Without a player snake, reviveLength keeps whatever value it held before.
                if (playerSnake != null) {
                    snakeSurfaceView.reviveLength = playerSnake.bodyInfo.getSegmentCount();
                }
                snakeSurfaceView.timeUp = false;
                snakeSurfaceView.renderer.pendingRestart = true;
                SoundManager.getInstance().playBgMusic();
            }
        }
    }

    public GameOverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public GameOverView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    /**
     * Being final, this method cannot be overridden, which matters because both constructors call
     * it. The ShareView is built in code rather than taken from the layout, so this method does
     * not add it to the view hierarchy.
     */
    public final void initViews() {
        LayoutInflater.from(context).inflate(R.layout.view_gameover, this);
        lengthText = findViewById(R.id.text_length);
        killText = findViewById(R.id.text_kill);
        rankStatus = findViewById(R.id.text_rank_status);
        shareButton = findViewById(R.id.button_share);
        homeButton = findViewById(R.id.button_home);
        restartButton = findViewById(R.id.button_restart);
        backButton = findViewById(R.id.button_back);
        reviveButton = findViewById(R.id.button_revive);
        shareView = new ShareView(context, 2);

        shareButton.setOnClickListener(this);
        homeButton.setOnClickListener(this);
        restartButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        reviveButton.setOnClickListener(new ReviveClickListener());
    }

    /**
     * Buttons are matched by view id, so the layout ids must stay distinct. Home and back both
     * close the activity. Unlike revive, restart sets restartRequested to false, resets the speed
     * scale and calls startMode.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == shareButton.getId()) {
            shareView.share(shareView.shareData);
        } else if (view.getId() == homeButton.getId() || view.getId() == backButton.getId()) {
            GameActivity activity = (GameActivity) context;
            activity.closeActivity();
        } else if (view.getId() == restartButton.getId()) {
            setVisibility(GONE);
            SnakeSurfaceView snakeSurfaceView = ((GameActivity) context).snakeSurfaceView;
            snakeSurfaceView.restartRequested = false;
            snakeSurfaceView.renderer.pendingRestart = true;
            // speedScale is static and shared, so it is reset to 1.0 before startMode; otherwise
            // the new round would inherit the previous scale.
            GameConfig.speedScale = 1.0f;
            snakeSurfaceView.startMode();
            SoundManager.getInstance().playBgMusic();
        }
    }
}
