package app.login.store;

import com.alvotia.reptilecombat.module.login.UserInfo;

/**
 * Receives user info results. NetUtils.login and relogin take one, or null for no callback.
 */
public interface LoginCallback {
    void onUserInfo(UserInfo userInfo);
}
