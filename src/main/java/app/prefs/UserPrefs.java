/*
 * Lazily created holder for the "user_pref" SharedPreferences file.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.alvotia.reptilecombat.base.SkApplication;

public class UserPrefs {

    public SharedPreferences prefs;

    public static UserPrefs instance;

    public UserPrefs() {
        prefs = SkApplication.instance.getSharedPreferences("user_pref", Context.MODE_PRIVATE);
    }

    public static UserPrefs getInstance() {
        if (instance == null) {
            instance = new UserPrefs();
        }
        return instance;
    }

    /**
     * Forms a per-user key by appending the login UID, so the same base key stores separate values
     * for each account.
     */
    public final String getUserKey(String key) {
        return key + app.login.store.UserPrefs.getUid();
    }


}
