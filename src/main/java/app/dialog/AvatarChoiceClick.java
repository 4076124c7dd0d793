/*
 * Dismisses the avatar option dialog on tap, then calls PhotoPicker.takePhoto for choice 0 or
 * pickFromGallery for choice 1, passing the activity reached through the callback.
 */
package app.dialog;

import android.view.View;

import app.photo.PhotoPicker;

import com.alvotia.reptilecombat.module.home.AvatarModifyView;

public final class AvatarChoiceClick implements View.OnClickListener {
    public final PopupDialog dialog;
    public final AvatarModifyCallback callback;
    public final int choice;

    public AvatarChoiceClick(PopupDialog dialog, AvatarModifyCallback callback, int choice) {
        this.dialog = dialog;
        this.callback = callback;
        this.choice = choice;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        // The callback must really be a ChoiceCallback, or this cast throws; any choice besides 0
        // and 1 only dismisses.
        AvatarModifyView.ModifyHolder.ChoiceCallback choiceCallback = (AvatarModifyView.ModifyHolder.ChoiceCallback) (callback);
        if (choice == 0) {
            PhotoPicker.takePhoto(choiceCallback.holder.owner.activity);
        } else if (choice == 1) {
            PhotoPicker.pickFromGallery(choiceCallback.holder.owner.activity);
        }
    }
}
