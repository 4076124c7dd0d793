/*
 * Runs after a login from the settings screen returns user info. It closes the loading dialog,
 * makes the home activity reload user info and refresh its home view, then updates the login
 * status shown in settings. The casts require settingsView.context to be a HomeActivity.
 */
package app.home.settings;

import app.dialog2.LoadingDialogHelper;
import app.login.store.LoginCallback;

import com.alvotia.reptilecombat.activity.HomeActivity;
import com.alvotia.reptilecombat.module.home.setting.SettingsView;
import com.alvotia.reptilecombat.module.login.UserInfo;

public class SettingsLoginCallback implements LoginCallback {
    public final SettingsView settingsView;
    public final LoadingDialogHelper callback;

    public SettingsLoginCallback(SettingsView settingsView, LoadingDialogHelper callback) {
        this.settingsView = settingsView;
        this.callback = callback;
    }

    @Override
    public void onUserInfo(UserInfo userInfo) {
        callback.dismiss();
        ((HomeActivity) settingsView.context).refreshUserInfo();
        ((HomeActivity) settingsView.context).homeView.refresh(true);
        settingsView.updateLoginStatus();
    }
}
