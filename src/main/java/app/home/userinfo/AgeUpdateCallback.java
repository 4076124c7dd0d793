/*
 * Handles the server's answer to an age change. On success the new age is committed to the "age"
 * preference with a toast. On failure the server message is toasted and the user info view is
 * refreshed, and the stored age stays unchanged.
 */
package app.home.userinfo;

import app.display.ToastUtil;
import app.login.store.UserPrefs;
import app.net.handler.UserInfoUpdateHandler.UserInfoUpdateCallback;

import com.alvotia.reptilecombat.module.home.user.LoginInfoView;

public class AgeUpdateCallback implements UserInfoUpdateCallback {
    public final LoginInfoView loginInfoView;
    public final int age;

    public AgeUpdateCallback(LoginInfoView loginInfoView, int age) {
        this.loginInfoView = loginInfoView;
        this.age = age;
    }

    @Override
    public void onSuccess() {
        ToastUtil.showToast("Update Success");
        UserPrefs.prefs
                .edit()
                .putInt("age", age)
                .commit();
    }

    @Override
    public void onFailure(String message) {
        ToastUtil.showToast(message);
        loginInfoView.updateUserInfo();
    }
}
