/*
 * Avatar picker dialog content. initView inflates the layout, fills a five-column grid with
 * fourteen bundled heads and shows the stored avatar as the preview. Every pick goes through
 * updateAvatar into avatarUrl, the one piece of state the listeners share. OK, or an uploaded
 * photo, sends it through commitAvatar, and AvatarUpdateCallback then stores it, redraws
 * HomeActivity and closes the dialog. A failed update leaves the dialog open with the pick kept,
 * so OK can send it again.
 */
package com.alvotia.reptilecombat.module.home;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.listeners.NetUtils;
import app.dialog.AvatarChoiceClick;
import app.dialog.AvatarModifyCallback;
import app.dialog.DialogUtils;
import app.dialog.DismissOnClick;
import app.dialog.PopupDialog;
import app.display.ToastUtil;
import app.home.callbacks.AvatarItemClickListener;
import app.login.store.UserPrefs;
import app.net.handler.UserInfoUpdateHandler;

import com.alvotia.reptilecombat.R;
import com.alvotia.reptilecombat.activity.HomeActivity;
import com.alvotia.reptilecombat.base.DialogContainerView;
import com.alvotia.reptilecombat.widget.HeadIconView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Avatar dialog: a preview, the preset heads and a photo button. It is shown with itself as the
 * close callback, which hides HomeActivity's mask again.
 */
public class AvatarModifyView extends DialogContainerView implements DialogUtils.CancelCallback {
    /**
     * Used for the mask that onCancel hides and for redrawing the home screen after a successful
     * change.
     */
    public HomeActivity activity;

    public HeadIconView avatarImage;
    public RecyclerView avatarList;
    public View photoButton;
    public View confirmButton;

    public AvatarAdapter avatarAdapter;
    /**
     * Check mark of the preset picked last; null before the first pick.
     */
    public ImageView selectedIcon;
    /**
     * The avatar picked last; null until one is picked.
     */
    public String avatarUrl;

    public AvatarModifyView(HomeActivity activity) {
        super(activity);
        this.activity = activity;
        initView();
    }

    public final void initView() {
        LayoutInflater.from(activity).inflate(R.layout.view_avatar_modify, this);

        avatarImage = findViewById(R.id.avatar_image);
        avatarList = findViewById(R.id.avatar_list);
        photoButton = findViewById(R.id.avatar_photo_button);
        confirmButton = findViewById(R.id.avatar_confirm_button);

        // The presets are the bundled heads UserPrefs picks the default avatar from.
        ArrayList<String> avatarItems = new ArrayList<>();
        // Inclusive bounds give skinb_1 to skinb_14: 14 cells in 5 columns lay out as rows of 5, 5
        // and 4.
        for (int i = 1; i <= 14; i++) {
            avatarItems.add("file:///android_asset/configImgs/skinb_" + i + "_head_user.png");
        }
        avatarAdapter = new AvatarAdapter(avatarItems);
        avatarAdapter.setOnItemClickListener(new AvatarItemClickListener(this));
        avatarList.setLayoutManager(new GridLayoutManager(activity, 5));
        avatarList.setAdapter(avatarAdapter);

        // The preview starts from the stored avatar without setting avatarUrl, so pressing OK
        // before any pick changes nothing.
        avatarImage.setAvatar(UserPrefs.loadUserInfo().avatar);

        photoButton.setOnClickListener(new PhotoClickListener());
        confirmButton.setOnClickListener(new ConfirmClickListener());
    }

    /**
     * Remembers and shows the chosen avatar. A preset pick passes (false, false) and waits for the
     * OK button. An uploaded photo passes (true, true): AvatarUploadHandler has already shown it,
     * and it is committed at once.
     */
    public void updateAvatar(String url, boolean uploaded, boolean commit) {
        avatarUrl = url;
        if (!uploaded) {
            avatarImage.setAvatar(url);
        }
        if (commit) {
            commitAvatar();
        }
    }

    /**
     * Sends {"avatar": url}. Once the server takes it, the avatar is stored, the home screen
     * redrawn and the dialog closed.
     */
    public void commitAvatar() {
        HashMap<String, String> params = new HashMap<>();
        // ConfirmClickListener only reaches here with a non-null avatarUrl, and updateAvatar sets
        // avatarUrl just before calling in.
        params.put("avatar", avatarUrl);
        NetUtils.updateUserInfo(params, new AvatarUpdateCallback());
    }

    /**
     * Hears both cancel and dismiss of this dialog.
     */
    @Override
    public void onCancel() {
        // Only the mask is touched; a pick that was never committed is not stored anywhere.
        activity.maskView.setVisibility(View.GONE);
    }

    public class AvatarUpdateCallback implements UserInfoUpdateHandler.UserInfoUpdateCallback {

        @Override
        public void onSuccess() {
            // commit() writes synchronously, so the new avatar is stored before the redraws below
            // read stored user info. Dismissing comes last, once the screen is up to date.
            UserPrefs.prefs.edit().putString("avatar", avatarUrl).commit();
            activity.homeView.refresh(true);
            activity.refreshUserInfo();
            dismissDialog();
        }

        @Override
        public void onFailure(String errorMessage) {
            // The dialog stays open and avatarUrl is kept, so pressing OK again retries the same
            // avatar.
            ToastUtil.showToast(errorMessage);
        }
    }

    /**
     * With nothing picked, OK only closes the dialog.
     */
    public class ConfirmClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            if (avatarUrl == null) {
                dismissDialog();
            } else {
                commitAvatar();
            }
        }
    }

    /**
     * Offers camera (choice 0) and gallery (choice 1) on a sheet at the bottom. The picture comes
     * back through HomeActivity.onActivityResult.
     */
    public class PhotoClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            // A separate sheet on top of the avatar dialog; its Cancel closes only the sheet and
            // leaves the avatar dialog open.
            PopupDialog popupDialog = new PopupDialog(activity, R.style.popup_dialog);
            View sheet = LayoutInflater.from(activity).inflate(R.layout.view_avatar_choice, null);
            // The callback is an inner object of a ModifyHolder and reaches this view through that
            // holder's owner field.
            AvatarModifyCallback callback = new ModifyHolder(AvatarModifyView.this).new ChoiceCallback();
            sheet.findViewById(R.id.choice_camera).setOnClickListener(new AvatarChoiceClick(popupDialog, callback, 0));
            sheet.findViewById(R.id.choice_gallery).setOnClickListener(new AvatarChoiceClick(popupDialog, callback, 1));
            sheet.findViewById(R.id.choice_cancel).setOnClickListener(new DismissOnClick(popupDialog));
            popupDialog.setContentView(sheet);
            // Gravity is set on the window after setContentView and before show, so the sheet
            // opens at the bottom of the screen.
            popupDialog.getWindow().setGravity(Gravity.BOTTOM);
            popupDialog.show();
        }
    }

    /**
     * Carries the view to AvatarChoiceClick, which starts the picker on owner.activity.
     */
    public static class ModifyHolder {
        public final AvatarModifyView owner;

        public ModifyHolder(AvatarModifyView owner) {
            this.owner = owner;
        }

        /**
         * Inner class of ModifyHolder, so each callback carries its holder, and through it the
         * view, in its holder field.
         */
        public class ChoiceCallback implements AvatarModifyCallback {
            public final ModifyHolder holder = ModifyHolder.this;
        }
    }

    /**
     * avatarItems is the adapter's own row list, so a row position indexes it directly.
     */
    public static class AvatarAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
        public ArrayList<String> avatarItems;

        public AvatarAdapter(ArrayList<String> avatarItems) {
            super(R.layout.item_avatar, avatarItems);
            this.avatarItems = avatarItems;
        }

        @Override
        protected void convert(BaseViewHolder holder, String item) {
            HeadIconView iconView = holder.getView(R.id.iv_avatar);
            iconView.setAvatar(item);
        }
    }
}
