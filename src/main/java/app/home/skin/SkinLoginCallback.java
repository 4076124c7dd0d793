/*
 * Re-login callback used after a skin purchase: when fresh user info arrives, the skin view's coin
 * text is refreshed to match it.
 */
package app.home.skin;

import app.login.store.LoginCallback;

import com.alvotia.reptilecombat.module.home.skin.SkinView;
import com.alvotia.reptilecombat.module.login.UserInfo;

public class SkinLoginCallback implements LoginCallback {
    public final SkinView skinView;

    public SkinLoginCallback(SkinView skinView){
        this.skinView = skinView;
    }

    @Override
    public void onUserInfo(UserInfo userInfo) {
        SkinView.refreshCoinText(skinView);
    }
}
