/*
 * Holds the home activity for ad SDK initialization but does nothing when initialization
 * completes, and never reads the status passed in.
 */
package app.ads;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.alvotia.reptilecombat.activity.HomeActivity;

public class HomeInitListener implements OnInitializationCompleteListener {
    public final HomeActivity activity;

    public HomeInitListener(HomeActivity activity1){
        activity = activity1;
    }

    @Override
    public void onInitializationComplete(InitializationStatus initializationStatus) {
    }
}
