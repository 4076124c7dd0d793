/*
 * Handles rewarded-ad events on the game screen. Earning a reward adds one to the stored
 * "key_diamond" count. Closing the ad loads a fresh rewarded ad and, when that count is above
 * zero, tells the player they may resurrect.
 */
package app.ads;

import androidx.annotation.NonNull;

import app.display.ToastUtil;
import app.prefs.SnakePrefs;

import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.alvotia.reptilecombat.activity.GameActivity;

public class GameRewardCallback extends RewardedAdCallback {
    public final GameActivity activity;


    public GameRewardCallback(GameActivity activity1){
        activity = activity1;
    }

    @Override
    public void onRewardedAdOpened() {
        // Ad opened.
    }

    @Override
    public void onRewardedAdClosed() {
        // A closed rewarded ad cannot be shown again, so the shared static slot gets a newly
        // loaded one before the next offer.
        GameActivity.rewardedAd = activity.createAndLoadRewardedAd();

        if(SnakePrefs.getInstance().prefs.getInt("key_diamond", 0) > 0)
            ToastUtil.showToast("You have been given a chance to resurrect yourself!");
    }



    @Override
    public void onUserEarnedReward(@NonNull RewardItem reward) {
        // Reads, increments and writes back with commit(), which saves synchronously; for example,
        // a stored 2 becomes 3.
        int count = SnakePrefs.getInstance().prefs.getInt("key_diamond", 0) + 1;
        SnakePrefs.getInstance().prefs.edit().putInt("key_diamond", count).commit();
    }

    @Override
    public void onRewardedAdFailedToShow(int errorCode) {
        // Ad failed to display.
    }
}
