// Stand-in for Google Mobile Ads, an ad service not available here: only the members the app calls.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

/**
 * loadAd reports the ad loaded; show reports it opened, the reward
 * earned and the ad closed, in that order, on the main thread.
 */
public class RewardedAd {
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public boolean loaded;

    public RewardedAd(Context context, String adUnitId) {
    }

    /**
     * Loading always succeeds here; the SDK fetches over the network and can fail.
     */
    public void loadAd(AdRequest request, final RewardedAdLoadCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                callback.onRewardedAdLoaded();
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show(Activity activity, final RewardedAdCallback callback) {
        loaded = false;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onRewardedAdOpened();
                // Reward always granted, with no ad watched.
                callback.onUserEarnedReward(new RewardItem() {
                });
                callback.onRewardedAdClosed();
            }
        });
    }
}
