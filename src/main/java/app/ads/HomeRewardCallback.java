package app.ads;

import android.widget.TextView;

import androidx.annotation.NonNull;

import app.display.ToastUtil;
import app.login.store.UserPrefs;

import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.alvotia.reptilecombat.R;
import com.alvotia.reptilecombat.activity.HomeActivity;

public class HomeRewardCallback extends RewardedAdCallback {
    public final HomeActivity activity;


    public HomeRewardCallback(HomeActivity activity1){
        activity = activity1;
    }

    @Override
    public void onRewardedAdOpened() {
        // Ad opened.
    }

    @Override
    public void onRewardedAdClosed() {
        // rewardGranted is only set in onUserEarnedReward and is cleared here, so only a close
        // after an earned reward shows the new coins.
        if(!activity.rewardGranted){
        }else{
            TextView tv = (TextView) activity.findViewById(R.id.coinsTextView);
            tv.setText("" + UserPrefs.loadUserInfo().coin);
            ToastUtil.showToast("You have got 20 Coins!");
            activity.rewardGranted = false;
        }

        // A rewarded ad serves one showing, so another is requested after each close.
        HomeActivity.rewardedAd = activity.createAndLoadRewardedAd();
    }



    @Override
    public void onUserEarnedReward(@NonNull RewardItem reward) {
        activity.rewardGranted = true;
        // The amount must match the 20 in the close toast.
        UserPrefs.addCoin(20);
    }

    @Override
    public void onRewardedAdFailedToShow(int errorCode) {
        // Ad failed to display.
    }
}
