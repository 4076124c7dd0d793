/*
 * Applies a successful skin purchase locally. It confirms to the player and selects the skin. If
 * the skin's id is not yet in the view's owned list, it deducts the cost, adds the skin to that
 * list, and records and saves the id with SkinManager. The view is then redrawn and a re-login
 * follows, whose SkinLoginCallback refreshes the coin text again from the returned user info.
 */
package app.home.skin;

import app.adapter.listeners.NetUtils;
import app.display.ToastUtil;
import app.info.SoundManager;
import app.login.store.UserPrefs;
import app.net.handler.RequestSuccessHandler.SuccessListener;
import app.userdata.SkinManager;

import com.alvotia.reptilecombat.helper.config.SkinConfig;
import com.alvotia.reptilecombat.module.home.skin.SkinView;

public class SkinPurchaseCallback implements SuccessListener {
    public final SkinView skinView;
    public final SkinConfig skinConfig;

    public SkinPurchaseCallback(SkinView skinView, SkinConfig skinConfig) {
        this.skinView = skinView;
        this.skinConfig = skinConfig;
    }

    @Override
    public void onSuccess() {
        int skinId = skinConfig.skin_id;
        ToastUtil.showToast("Successful purchase");
        skinConfig.setSelected(true);
        SoundManager.getInstance().playSelectSound();
        boolean isOwned = false;

        for (int i = 0; i < skinView.ownedSkins.size(); i++) {
            if (skinView.ownedSkins.get(i).skin_id == skinConfig.skin_id) {
                isOwned = true;
                break;
            }
        }

        // Coins are only charged when the skin was not owned yet
        if (!isOwned) {
            // For example, a cost of 50 against 80 stored coins leaves 30.
            UserPrefs.addCoin(-skinConfig.cost);
            skinView.ownedSkins.add(skinConfig);
            SkinManager.getInstance().addSkinId(skinConfig.skin_id);
            SkinManager.getInstance().saveSkinIds();
        }

        skinView.adapter.notifyDataSetChanged();
        skinView.updateCoinText();
        NetUtils.relogin(new SkinLoginCallback(skinView));
    }
}
