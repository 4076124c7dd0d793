/*
 * The base for the app's activities. Each pushes itself onto ActivityStack in onCreate and removes
 * itself in onDestroy, so the stack holds the live subclasses. createAndLoadRewardedAd builds a
 * Google Mobile Ads rewarded ad bound to this activity and starts an asynchronous load.
 */
package com.alvotia.reptilecombat.activity;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import app.stack.ActivityStack;

/**
 * Keeps ActivityStack filled, so that the update dialog's exit can finish every activity, and
 * loads the rewarded ads of the home and game screens.
 */
public class BaseActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pushed after super.onCreate; ActivityStack.instance must already exist at this point.
        ActivityStack.instance.activities.push(this);
    }

    /**
     * Creates a rewarded ad and starts loading it. The load callbacks ignore the outcome, so the
     * returned ad may not be loaded yet.
     */
    public RewardedAd createAndLoadRewardedAd() {
        RewardedAd rewardedAd = new RewardedAd(this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
                // Ad successfully loaded.
            }

            @Override
            public void onRewardedAdFailedToLoad(int errorCode) {

            }
        };
        // loadAd returns at once; the outcome arrives later on the callback.
        rewardedAd.loadAd(new AdRequest.Builder().build(), adLoadCallback);
        return rewardedAd;
    }

    @Override
    public void onDestroy() {
        // Removed by equality, so the activity's place in the stack does not matter; this happens
        // before super.onDestroy.
        ActivityStack.instance.activities.remove(this);
        super.onDestroy();
    }
}
