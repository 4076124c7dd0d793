/*
 * The home screen controller. onCreate wires nine buttons to onClick, draws HomeView, initialises
 * mobile ads and loads a rewarded ad, starts the ban-word fetch, and posts an update check. A
 * button either starts a game (stores game_type, then opens GameActivity), stacks a panel in
 * panelContainer, or shows a dialog view through DialogUtils. A new avatar comes from a camera or
 * gallery picture, goes through PhotoPicker's processing and clip, and is uploaded, with
 * AvatarCallback carrying the result back.
 */
package com.alvotia.reptilecombat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.adapter.listeners.NetUtils;
import app.ads.HomeInitListener;
import app.dialog.DialogUtils;
import app.game.core.data.util.filter.SensitiveWordFilter;
import app.login.store.UserPrefs;
import app.net.handler.ActivityHandler;
import app.network.ApiConfig;
import app.network.NetworkClient;
import app.photo.BitmapUtils;
import app.photo.PhotoPicker;
import app.prefs.SnakePrefs;
import app.update.UpdateCallback;
import app.update.UpdateManager;
import app.userdata.NoticeForwarder;
import app.userdata.NoticeManager;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.alvotia.reptilecombat.R;
import com.alvotia.reptilecombat.module.home.AvatarModifyView;
import com.alvotia.reptilecombat.module.home.HomeView;
import com.alvotia.reptilecombat.module.home.NicknameModifyView;
import com.alvotia.reptilecombat.module.home.activityplanning.ActivityPlanningView;
import com.alvotia.reptilecombat.module.home.mail.MailView;
import com.alvotia.reptilecombat.module.home.setting.SettingsView;
import com.alvotia.reptilecombat.module.home.skin.SkinView;
import com.alvotia.reptilecombat.module.home.user.UserInfoView;
import com.alvotia.reptilecombat.ui.RankView;
import com.alvotia.reptilecombat.ui.RuleView;

import java.io.File;
import java.util.HashMap;

/**
 * Home screen: user info and coins (HomeView) with one button per screen. Skins, rank, rules, user
 * info, mail and the nickname view open as full-screen panels over it; goBack closes the top one.
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Read without a null check, so onCreate sets it.
     */
    public static RewardedAd rewardedAd = null;

    /**
     * Set when a rewarded ad grants its coins, cleared by HomeRewardCallback when the ad closes.
     */
    public boolean rewardGranted = false;

    public HomeView homeView;
    public TextView coinsTextView;
    /**
     * Darkens the screen behind the avatar dialog, which hides it again when it closes.
     */
    public View maskView;
    /**
     * Open panels are stacked here as children; the last child is the top panel, the one goBack
     * and the back key remove.
     */
    public FrameLayout panelContainer;

    public AvatarModifyView avatarModifyView;
    /**
     * Removed and cleared by onNicknameModified.
     */
    public NicknameModifyView nicknameModifyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        homeView = findViewById(R.id.home_view);
        coinsTextView = findViewById(R.id.coinsTextView);
        maskView = findViewById(R.id.mask_view);
        panelContainer = findViewById(R.id.panel_container);

        // All buttons share this activity as their listener, and onClick tells them apart by view
        // id.
        findViewById(R.id.button_timed_game).setOnClickListener(this);
        findViewById(R.id.button_endless_game).setOnClickListener(this);
        findViewById(R.id.button_skin).setOnClickListener(this);
        findViewById(R.id.button_rank).setOnClickListener(this);
        findViewById(R.id.button_rule).setOnClickListener(this);
        findViewById(R.id.button_userinfo).setOnClickListener(this);
        findViewById(R.id.button_mail).setOnClickListener(this);
        findViewById(R.id.button_settings).setOnClickListener(this);
        findViewById(R.id.button_activity).setOnClickListener(this);

        homeView.refresh(true);

        // Initialisation and the first ad load start together; HomeInitListener receives the
        // initialisation result.
        MobileAds.initialize(this, new HomeInitListener(this));
        // Static, so other code can read it without a reference to this activity; every onCreate
        // replaces it with a fresh ad.
        rewardedAd = createAndLoadRewardedAd();

        // Requests the ban words now, so they are there by the first nickname check.
        SensitiveWordFilter.getInstance();

        // 检查更新
        NetworkClient.post(ApiConfig.UPDATE, null, new UpdateCallback(UpdateManager.getInstance(), UpdateManager.getInstance().new UpdateListenerAdapter()));
    }

    @Override
    public void onClick(View v) {
        // Ids not listed here fall through and do nothing.
        switch (v.getId()) {
            case R.id.button_timed_game:
                // The timed game is 2 and the endless game 1, matching startGame's codes.
                startGame(2);
                break;
            case R.id.button_endless_game:
                startGame(1);
                break;
            case R.id.button_skin:
                showPanel(new SkinView(this));
                break;
            case R.id.button_rank:
                showPanel(new RankView(this));
                break;
            case R.id.button_rule:
                showPanel(new RuleView(this));
                break;
            case R.id.button_userinfo:
                showPanel(new UserInfoView(this));
                break;
            case R.id.button_mail:
                showPanel(new MailView(this));
                break;
            case R.id.button_settings:
                // Settings and activities open as dialog views rather than panels, so goBack and
                // the back-key handling below do not close them.
                DialogUtils.showView(this, new SettingsView(this), 1, null);
                break;
            case R.id.button_activity:
                // The dialog is shown empty first; ActivityBindListener fills it once the response
                // has been parsed.
                ActivityPlanningView activityView = new ActivityPlanningView(this);
                DialogUtils.showView(this, activityView, 1, null);
                // The response passes through ActivityHandler and NoticeForwarder before
                // ActivityBindListener binds the parsed info to this dialog's view.
                NetworkClient.post(ApiConfig.ACTIVITY, new HashMap<>(), new ActivityHandler(new NoticeForwarder(NoticeManager.getInstance(), new ActivityBindListener(activityView))));
                break;
        }
    }

    /**
     * gameType 1 is the endless game and 2 the timed one; SnakeSurfaceView reads it back.
     */
    public void startGame(int gameType) {
        // commit writes synchronously, so the game type is stored before GameActivity starts and
        // reads it.
        SnakePrefs.getInstance().prefs.edit().putInt("game_type", gameType).commit();
        GameActivity.start(this);
    }

    /**
     * Shows a full-screen panel over the home screen and any panel already open.
     */
    public void showPanel(View panel) {
        // Clickable, so taps on the panel do not reach the views below it.
        panel.setClickable(true);
        // Each call adds a new view on top, so pressing the same button twice stacks two panels.
        panelContainer.addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Closes the panel opened last, then redraws the home screen.
     */
    public void goBack() {
        int count = panelContainer.getChildCount();
        // With no panel open, only the redraw happens.
        if (count > 0) {
            panelContainer.removeViewAt(count - 1);
        }
        homeView.refresh(false);
    }

    @Override
    public void onBackPressed() {
        // Back closes the panels one at a time before it leaves the activity.
        if (panelContainer.getChildCount() > 0) {
            goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The login page is the user-info panel, which shows the account.
     */
    public void showLoginPage() {
        showPanel(new UserInfoView(this));
    }

    /**
     * Redraws the coins and any open user-info panel from stored user info.
     */
    public void refreshUserInfo() {
        // Concatenating with an empty string turns the coin number into text.
        coinsTextView.setText("" + UserPrefs.loadUserInfo().coin);
        // Every open UserInfoView is updated, not only the top one.
        for (int i = 0; i < panelContainer.getChildCount(); i++) {
            if (panelContainer.getChildAt(i) instanceof UserInfoView) {
                ((UserInfoView) panelContainer.getChildAt(i)).updateVisibility();
            }
        }
    }

    public void onNicknameModified() {
        // Removes the tracked nickname view wherever it sits in the stack, then redraws the coins
        // and the home view.
        panelContainer.removeView(nicknameModifyView);
        nicknameModifyView = null;
        refreshUserInfo();
        homeView.refresh(false);
    }

    /**
     * 100 camera and 101 gallery pictures are prepared by PhotoPicker.processImage, which starts
     * the clip (102); the clipped picture is then uploaded as the avatar.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results stop here, so data is never read for them.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 100) {
            String path = PhotoPicker.tempHeadPath;
            // The camera wrote its picture to tempHeadPath, so the file is processed in place with
            // its own EXIF orientation.
            PhotoPicker.processImage(this, true, BitmapUtils.readExifOrientation(path), path, new AvatarCallback(this));
        } else if (requestCode == 101) {
            // data carries the picked picture's Uri, which is resolved here to a file path.
            String path = NetUtils.getFilePathFromUri(this, data.getData(), null, null);
            // processImage rewrites its file, so the gallery picture is copied to the temp file
            // first. The orientation is read from the original, since the copy has no EXIF data.
            int orientation = BitmapUtils.readExifOrientation(path);
            // The decoded picture is written as a JPEG over the temp file that processImage then
            // works on.
            BitmapUtils.saveJpeg(BitmapUtils.decodeSampled(path), new File(PhotoPicker.tempHeadPath));
            PhotoPicker.processImage(this, true, orientation, PhotoPicker.tempHeadPath, new AvatarCallback(this));
        } else if (requestCode == 102) {
            // The clip result carries the clipped file's path in the "image_path" extra.
            PhotoPicker.uploadImage(this, data.getStringExtra("image_path"), new AvatarCallback(this));
        }
    }

    /**
     * Hands the uploaded avatar back to this activity's avatarModifyView (AvatarUploadHandler).
     */
    public static class AvatarCallback implements PhotoPicker.UploadCallback {
        /**
         * Holds a strong reference to the activity until the callback is dropped.
         */
        public final HomeActivity activity;

        public AvatarCallback(HomeActivity activity) {
            this.activity = activity;
        }
    }

    /**
     * Passes the parsed activity info to the dialog view that was shown before the request was
     * sent; the raw json string is not used.
     */
    public static class ActivityBindListener implements ActivityHandler.ActivityListener {
        public final ActivityPlanningView activityView;

        public ActivityBindListener(ActivityPlanningView activityView) {
            this.activityView = activityView;
        }

        @Override
        public void onActivityParsed(String json, ActivityHandler.ActivityInfo info) {
            activityView.bindData(info);
        }
    }
}
