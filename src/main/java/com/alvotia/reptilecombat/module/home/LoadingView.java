/*
 * Shows a loading screen whose progress bar first follows skin image preloading and then a
 * time-based curve while the user logs in. When the skin config arrives, SkinPreloadListener works
 * out how many images to expect, starts loading each skin's head, body, tail, food and wreck
 * images, and sets a four-second timeout. Whichever comes first, all images finishing or the
 * timeout, calls startConnecting; the connecting flag lets it run only once per round.
 * startConnecting restarts the ticking animation and calls login or relogin, and either callback
 * schedules CompleteTask, which stops the ticks, fills the bar and notifies LoadingActivity.
 */
package com.alvotia.reptilecombat.module.home;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.alvotia.reptilecombat.R;
import com.alvotia.reptilecombat.activity.LoadingActivity;
import com.alvotia.reptilecombat.helper.config.ConfigInfo;
import com.alvotia.reptilecombat.helper.config.SkinConfig;
import com.alvotia.reptilecombat.module.login.UserInfo;

import app.adapter.listeners.NetUtils;
import app.loader.ConfigLoader;
import app.loader.ImageLoadHelper;
import app.login.store.LoginCallback;
import app.login.store.UserPrefs;
import app.userdata.ConfigManager;

import java.util.ArrayList;

public class LoadingView extends FrameLayout implements View.OnClickListener {
    public View progressContainer;// 单纯就是进度容器
    public TextView statusText;// 加载进度状态文本
    public NumberProgressBar progressBar;// 实时进度条

    /**
     * ProgressTicker and CompleteTask are posted here, so they run on the main looper.
     */
    public Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Each ProgressTicker checks this flag before it reposts itself, so setting it to true ends
     * the tick chain. startProgressAnimation clears it, and CompleteTask and onConfigLoaded set
     * it.
     */
    public boolean finished = false;// 是否结束

    /**
     * Time origin of the progress curve, reset on every startProgressAnimation.
     */
    public long startTime;

    /**
     * Has no methods. CompleteTask casts finishListener to LoadingActivity.LoadingFinishHandler,
     * so only that type may be assigned.
     */
    public interface LoadingFinishListener {
    }

    public LoadingFinishListener finishListener;

    /**
     * The first tick comes 20 ms later. Since startTime is now, the bar restarts near 0 (at 20 ms:
     * (1 - e^-0.02) * 100 = 1.98, shown as 1), even if preloading had moved it higher.
     */
    public void startProgressAnimation() {
        this.finished = false;
        this.startTime = System.currentTimeMillis();

        handler.postDelayed(new ProgressTicker(), 20L);
    }

    public LoadingView(Context context) {
        super(context);
        initView(context);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public final void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_loading, this);
        progressContainer = findViewById(R.id.loading_progress_container);
        statusText = findViewById(R.id.loading_status_text);
        progressBar = findViewById(R.id.loading_progress_bar);
        infoContainer = findViewById(R.id.loading_info_container);

        findViewById(R.id.back_icon).setOnClickListener(this);

        imagePreloader = new ImageLoadHelper();
    }

    /**
     * Reposts a fresh instance every 20 ms until finished is set. Progress is (1 -
     * e^(-elapsed/1000)) * 100, so the bar reads 63 after one second, 86 after two and 95 after
     * three.
     */
    public class ProgressTicker implements Runnable {
        @Override
        public void run() {

            if (finished) {
                return;
            }

            // 进度按指数曲线逐渐逼近 100
            progressBar.setProgress((int) ((1 - Math.exp((startTime - System.currentTimeMillis()) / 1000d)) * 100));

            handler.postDelayed(new ProgressTicker(), 20L);
        }
    }

    public View infoContainer;


    /**
     * Sets finished before setting 100, so any tick still pending returns instead of overwriting
     * the full bar.
     */
    public class CompleteTask implements Runnable {
        @Override
        public void run() {
            finished = true;
            statusText.setText("Completed data docking, great!");
            progressBar.setProgress(100);
            if (finishListener != null) {
                LoadingActivity.onLoadingFinished(((LoadingActivity.LoadingFinishHandler) finishListener).activity);
            }
        }
    }

    /**
     * Used for relogin. Like UserInfoFallbackListener, it ignores the user info and completes
     * after 400 ms.
     */
    public class UserInfoSuccessListener implements LoginCallback {

        @Override
        public void onUserInfo(UserInfo userInfo) {
            handler.postDelayed(new CompleteTask(), 400L);
        }
    }

    /**
     * Used for login when no uid is stored. It behaves the same as the success listener.
     */
    public class UserInfoFallbackListener implements LoginCallback {

        @Override
        public void onUserInfo(UserInfo userInfo) {
            handler.postDelayed(new CompleteTask(), 400L);
        }
    }

    /**
     * loadedCount counts images finished in the current preload round. connecting makes
     * startConnecting run only once until onConfigLoaded resets it.
     */
    public int loadedCount = 0;
    public boolean connecting = false;

    public ImageLoadHelper imagePreloader;

    /**
     * Ignores both callback arguments. It reads the skin list from the ConfigManager singleton.
     */
    public class SkinPreloadListener implements ConfigLoader.ConfigCallback {
        public final LoadingView loadingView = LoadingView.this;

        @Override
        public void onConfigLoaded(String status,
                                   ConfigInfo configInfo) {
            // Stops any ticker still running from an earlier animation.
            LoadingView.this.finished = true;

            final ArrayList<SkinConfig> configs = ConfigManager.getInstance().config.skinInfos;

            // The total must match the loads issued below: three single images (head, tail, food)
            // plus each skin's body and wreck URL lists. For example, two skins with 4 body and 2
            // wreck URLs each give 2 * (3 + 4 + 2) = 18.
            int total = 0;
            for (int i = 0; i < configs.size(); i++) {
                SkinConfig skinConfig = configs.get(i);
                total += 3 + skinConfig.snake_body_img_urls.size() + skinConfig.snake_wreck_img_urls.size();
            }

            // Reset before the loads start, so a repeated config callback begins a fresh count.
            loadedCount = 0;// 已经加载得个数
            connecting = false;

            // 4 秒后不论图片是否全部加载完成，都开始连接服务器
            new Handler(Looper.getMainLooper()).postDelayed(new PreloadTimeoutTask(), 4000);

            ImageLoadHelper.LoadingTarget listener = new SkinPreloadTarget(total);

            imagePreloader.failCounts.clear();
            for (int k = 0; k < configs.size(); k += 1) {
                final SkinConfig skinConfig = configs.get(k);
                imagePreloader.loadImage(skinConfig.snake_head_img_url, 3, listener);
                imagePreloader.loadImages(skinConfig.snake_body_img_urls, listener);
                imagePreloader.loadImage(skinConfig.snake_tail_img_url, 3, listener);
                imagePreloader.loadImage(skinConfig.snake_food_img_url, 3, listener);
                imagePreloader.loadImages(skinConfig.snake_wreck_img_urls, listener);
            }
        }

        /**
         * Counts the finished images of one preload round. ImageLoadHelper reaches the view
         * through listener.loadingView.
         */
        public class SkinPreloadTarget implements ImageLoadHelper.LoadingTarget {
            public final SkinPreloadListener listener = SkinPreloadListener.this;
            public final int imageTotal;

            public SkinPreloadTarget(int imageTotal) {
                this.imageTotal = imageTotal;
            }

            @Override
            public void onLoadFinished() {
                // The count keeps growing after connecting starts. Only the bar update is skipped.
                loadedCount += 1;
                // Once connecting has started, its time curve drives the bar; late images leave it.
                if (connecting) {
                    return;
                }

                // For example, 9 of 18 images loaded gives 9 * 100 / 18 = 50.
                LoadingView.this.progressBar.setProgress((int) ((loadedCount) * 1.0f * 100 / imageTotal));

                // Uses >= rather than ==, so a count that overshoots the total still triggers
                // connecting.
                if (loadedCount >= imageTotal) {
                    startConnecting(LoadingView.this);
                }
            }
        }

        public class PreloadTimeoutTask implements Runnable {

            @Override
            public void run() {
                startConnecting(LoadingView.this);
            }
        }
    }

    /**
     * Static but driven by the view's own fields. The early return makes the timeout and full
     * preload paths converge on a single login request.
     */
    public static void startConnecting(LoadingView view) {

        if (view.connecting) {
            return;
        }
        view.connecting = true;

        view.statusText.setText("Connecting to the server...");
        view.startProgressAnimation();

        final String uid = UserPrefs.getUid();
        // TextUtils.isEmpty treats null and "" the same, so both go through login.
        if (TextUtils.isEmpty(uid)) {
            NetUtils.login(view.new UserInfoFallbackListener());
        } else {
            NetUtils.relogin(view.new UserInfoSuccessListener());
        }
    }

    @Override
    public void onClick(View v) {
        // Finishing requires the view's context to be an Activity, since it is cast.
        switch (v.getId()) {
            case R.id.back_icon:
                ((Activity) getContext()).finish();
                break;
        }
    }
}
