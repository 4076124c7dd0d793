/*
 * After a successful request, records the skin's id as owned, notifies the optional callback, and
 * then has SkinManager refetch the owned list from the server.
 */
package app.userdata;

import app.net.handler.RequestSuccessHandler;

import com.alvotia.reptilecombat.helper.config.SkinConfig;

public class SkinAddListener implements RequestSuccessHandler.SuccessListener {

    public final SkinManager skinManager;
    public final SkinConfig skin;
    public final RequestSuccessHandler.SuccessListener callback;

    public SkinAddListener(SkinManager skinManager, SkinConfig skin, RequestSuccessHandler.SuccessListener callback) {
        this.skinManager = skinManager;
        this.skin = skin;
        this.callback = callback;
    }

    @Override
    public void onSuccess() {
        int skin_id = skin.skin_id;
        // Added directly rather than through addSkinId, so an id already present is appended again
        // until the refetch replaces the list.
        skinManager.skinIds.add(skin_id);
        if (callback != null) {
            callback.onSuccess();
        }
        // 并且刷新一次所有皮肤
        skinManager.loadSkins(null);
    }
}
