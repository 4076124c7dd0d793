package app.ads;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.alvotia.reptilecombat.activity.GameActivity;

/**
 * Keeps the game activity reference but ignores initialization completion. The status is never
 * inspected.
 */
public class GameInitListener implements OnInitializationCompleteListener {

    public final GameActivity activity;

    public GameInitListener(GameActivity activity1){
        activity = activity1;
    }

    /**
     * Empty on purpose. Nothing here waits for or reacts to initialization.
     */
    @Override
    public void onInitializationComplete(InitializationStatus initializationStatus) {
    }
}
