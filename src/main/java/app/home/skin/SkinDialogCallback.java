/*
 * Dialog actions for a skin prompt, built with the skin view and the skin it concerns. Cancelling
 * the dialog starts the purchase of that skin through SkinView.buySkin; confirming does nothing.
 */
package app.home.skin;

import app.dialog.DialogActions;

import com.alvotia.reptilecombat.helper.config.SkinConfig;
import com.alvotia.reptilecombat.module.home.skin.SkinView;

public class SkinDialogCallback implements DialogActions {
    public final SkinView skinView;
    public final SkinConfig skinConfig;

    public SkinDialogCallback(SkinView skinView, SkinConfig skinConfig) {
        this.skinView = skinView;
        this.skinConfig = skinConfig;
    }

    @Override
    public void onConfirm() {
    }

    @Override
    public void onCancelled() {
        SkinView.buySkin(skinView, skinConfig);
    }
}
