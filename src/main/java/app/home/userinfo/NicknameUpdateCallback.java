/*
 * Handles the server's answer to a nickname change. On success it shows a toast, stores the
 * nickname locally, starts a re-login with no callback and refreshes the user info view. On
 * failure it toasts the message and refreshes the view, so the view is redrawn either way.
 */
package app.home.userinfo;

import app.adapter.listeners.NetUtils;
import app.display.ToastUtil;
import app.login.store.LoginCallback;
import app.login.store.UserPrefs;
import app.net.handler.UserInfoUpdateHandler.UserInfoUpdateCallback;

import com.alvotia.reptilecombat.module.home.user.LoginInfoView;

public class NicknameUpdateCallback implements UserInfoUpdateCallback {
    public final LoginInfoView loginInfoView;
    public final String nickname;

    public NicknameUpdateCallback(LoginInfoView loginInfoView, String nickname) {
        this.loginInfoView = loginInfoView;
        this.nickname = nickname;
    }

    @Override
    public void onSuccess() {
        ToastUtil.showToast("Update Success");
        UserPrefs.setNickname(nickname);
        NetUtils.relogin((LoginCallback) null);
        loginInfoView.updateUserInfo();
    }

    @Override
    public void onFailure(String message) {
        ToastUtil.showToast(message);
        loginInfoView.updateUserInfo();
    }
}
