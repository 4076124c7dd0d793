/*
 * Handles the server's answer to a gender change. On success the value is committed to the
 * "gender" preference. On failure the message is toasted and the user info view is refreshed, and
 * the stored gender stays as it was.
 */
package app.home.userinfo;

import app.display.ToastUtil;
import app.login.store.UserPrefs;
import app.net.handler.UserInfoUpdateHandler.UserInfoUpdateCallback;

import com.alvotia.reptilecombat.module.home.user.LoginInfoView;

public class GenderUpdateCallback implements UserInfoUpdateCallback {
    public final LoginInfoView loginInfoView;
    public final int gender;

    public GenderUpdateCallback(LoginInfoView loginInfoView, int gender) {
        this.loginInfoView = loginInfoView;
        this.gender = gender;
    }

    @Override
    public void onSuccess() {
        UserPrefs.prefs
                .edit()
                .putInt("gender", gender)
                .commit();
    }

    @Override
    public void onFailure(String message) {
        ToastUtil.showToast(message);
        loginInfoView.updateUserInfo();
    }
}
