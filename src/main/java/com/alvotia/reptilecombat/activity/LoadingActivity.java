/*
 * Launcher screen: onCreate puts a LoadingView on screen, gives it a LoadingFinishHandler, then
 * posts the config request. The response handler wraps a ConfigSaveListener that holds the
 * ConfigManager singleton and the view's SkinPreloadListener, so the config result reaches the
 * loading view.
 */
package com.alvotia.reptilecombat.activity;

import android.content.Intent;
import android.os.Bundle;

import app.loader.ConfigLoader;
import app.network.ApiConfig;
import app.network.NetworkClient;
import app.userdata.ConfigManager;
import app.userdata.ConfigSaveListener;

import com.alvotia.reptilecombat.module.home.LoadingView;

/**
 * Launcher. Shows LoadingView and requests the config; LoadingView preloads the skin images, logs
 * in and then calls onLoadingFinished, which opens the home screen.
 */
public class LoadingActivity extends BaseActivity {
    public LoadingView loadingView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadingView = new LoadingView(this);
        setContentView(loadingView);
        // Set before the request is posted, so the listener is in place by the time the loading
        // chain can finish.
        loadingView.finishListener = new LoadingFinishHandler(this);

        NetworkClient.post(ApiConfig.CONFIG, null, new ConfigLoader(new ConfigSaveListener(ConfigManager.getInstance(), loadingView.new SkinPreloadListener())));
    }

    /**
     * finish() takes the launcher off the back stack, so Back from the home screen leaves the app
     * instead of returning here.
     */
    public static void onLoadingFinished(LoadingActivity activity) {
        activity.startActivity(new Intent(activity, HomeActivity.class));
        activity.finish();
    }

    public static class LoadingFinishHandler implements LoadingView.LoadingFinishListener {
        public final LoadingActivity activity;

        public LoadingFinishHandler(LoadingActivity activity) {
            this.activity = activity;
        }
    }
}
