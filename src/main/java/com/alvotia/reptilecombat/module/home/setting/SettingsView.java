/*
 * A settings dialog for background sound, sound effects, left- or right-hand control mode, and
 * login state. Each setting is read from SnakePrefs, defaulting to true, and shown as an open or
 * closed image; left and right mode both come from one preference, so exactly one of them shows as
 * open. A single click listener identifies the clicked view by reference, writes the new value
 * back to the preferences and updates only the images it affects. The login button opens the login
 * page for visitors; for a logged-in user it shows a loading dialog and posts a request whose
 * response goes to a callback that holds this view and the loading helper.
 */
package com.alvotia.reptilecombat.module.home.setting;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.dialog2.LoadingDialogHelper;
import app.home.settings.SettingsLoginCallback;
import app.login.store.LoginResponseHandler;
import app.login.store.UserPrefs;
import app.network.ApiConfig;
import app.network.NetworkClient;
import app.prefs.SnakePrefs;

import com.alvotia.reptilecombat.R;
import com.alvotia.reptilecombat.activity.HomeActivity;
import com.alvotia.reptilecombat.base.DialogContainerView;
import com.alvotia.reptilecombat.module.login.UserInfo;

import java.util.HashMap;

public class SettingsView extends DialogContainerView {

    public ImageView bgSoundToggle, soundToggle, leftModeToggle, rightModeToggle, backButton, modeIndicator;
    public TextView loginButton, statusText;
    /**
     * Set by both constructors before initViews, which needs it to inflate the layout.
     */
    public Context context;
    /**
     * Field initializers run after super() and before the constructor body, so the listener
     * already exists when initViews attaches it.
     */
    public View.OnClickListener listener = new ToggleClickListener();

    public final void initViews() {
        LayoutInflater.from(context).inflate(R.layout.view_dialog_settings, this);

        bgSoundToggle = findViewById(R.id.bg_sound_toggle);
        soundToggle = findViewById(R.id.sound_toggle);
        leftModeToggle = findViewById(R.id.left_mode_toggle);
        rightModeToggle = findViewById(R.id.right_mode_toggle);
        modeIndicator = findViewById(R.id.mode_indicator);
        statusText = findViewById(R.id.status_text);
        loginButton = findViewById(R.id.login_button);
        backButton = findViewById(R.id.back_button);

        bgSoundToggle.setOnClickListener(listener);
        soundToggle.setOnClickListener(listener);
        leftModeToggle.setOnClickListener(listener);
        rightModeToggle.setOnClickListener(listener);
        loginButton.setOnClickListener(listener);
        backButton.setOnClickListener(listener);

        // 根据偏好设置更新UI状态
        boolean gameBgSound = SnakePrefs.getInstance().prefs.getBoolean("game_bg_voc",true);
        bgSoundToggle.setImageResource(gameBgSound ? R.drawable.func_open : R.drawable.func_close);

        boolean gameSound = SnakePrefs.getInstance().prefs.getBoolean("game_voc",true);
        soundToggle.setImageResource(gameSound ? R.drawable.func_open : R.drawable.func_close);

        // With no stored value, left mode is assumed, so a fresh install shows left open, right
        // closed and the first indicator oval.
        boolean isLeftMode = SnakePrefs.getInstance().prefs.getBoolean("is_operate_left", true);
        leftModeToggle.setImageResource(isLeftMode ? R.drawable.func_open : R.drawable.func_close);
        rightModeToggle.setImageResource(isLeftMode ? R.drawable.func_close : R.drawable.func_open);
        modeIndicator.setBackgroundResource(isLeftMode ? R.drawable.oval_func1 : R.drawable.oval_func2);

        updateLoginStatus();
    }

    /**
     * 设置登录状态和按钮
     */
    public void updateLoginStatus() {
        String userStatus = "";
        if (UserPrefs.isVisitor()) {
            userStatus="Visitor status";
        }else {
            // Any login type other than QQ is reported as WEIXIN.
            int loginType= UserPrefs.getLoginType();
            if (loginType==UserInfo.LOGIN_TYPE_QQ) {
                userStatus="Have logged in QQ";
            }else {
                userStatus="Have logged in WEIXIN";
            }
        }
        statusText.setText(userStatus);
        // The label depends only on visitor state, matching the branch the click listener takes
        // for this button.
        loginButton.setText(UserPrefs.isVisitor() ? "Please log in" : "Logout");
    }

    /**
     * Both constructors store the context and then build the views; reversing that order would
     * inflate with a null context.
     */
    public SettingsView(Context context) {
        super(context);
        this.context=context;
        initViews();
    }

    public SettingsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        initViews();
    }

    public class ToggleClickListener implements OnClickListener {

        @Override
        public void onClick(View view) {
            if (view == backButton) {
                dismissDialog();
            } else if (view == bgSoundToggle) {
                // The new state comes from the stored preference, not from the image, and its
                // negation is written back and shown.
                boolean on = SnakePrefs.getInstance().prefs.getBoolean("game_bg_voc",true);
                SnakePrefs.getInstance().putBoolean("game_bg_voc",!on);
                bgSoundToggle.setImageResource(!on ? R.drawable.func_open : R.drawable.func_close);
            } else if (view == soundToggle) {
                boolean on= SnakePrefs.getInstance().prefs.getBoolean("game_voc",true);
                SnakePrefs.getInstance().putBoolean("game_voc",!on);
                soundToggle.setImageResource(!on ? R.drawable.func_open : R.drawable.func_close);
            } else if (view == leftModeToggle) {
                // Left and right write fixed values instead of toggling, so clicking the mode
                // already selected changes nothing.
                leftModeToggle.setImageResource(R.drawable.func_open);
                rightModeToggle.setImageResource(R.drawable.func_close);
                modeIndicator.setBackgroundResource(R.drawable.oval_func1);
                SnakePrefs.getInstance().putBoolean("is_operate_left", true);
            } else if (view == rightModeToggle) {
                leftModeToggle.setImageResource(R.drawable.func_close);
                rightModeToggle.setImageResource(R.drawable.func_open);
                modeIndicator.setBackgroundResource(R.drawable.oval_func2);
                SnakePrefs.getInstance().putBoolean("is_operate_left", false);
            } else if (view == loginButton) {
                if (UserPrefs.isVisitor()) {
                    // The cast requires this view's context to be a HomeActivity; any other
                    // context throws ClassCastException here.
                    HomeActivity activity = (HomeActivity)getContext();
                    activity.showLoginPage();
                    dismissDialog();
                } else {
                    logoutAccount();
                }
            }
        }

        /**
         * The request is posted with empty parameters; the loading helper goes into the callback
         * with this view, so the response handler can reach both.
         */
        private void logoutAccount() {
            LoadingDialogHelper helper = new LoadingDialogHelper();
            helper.show(getContext(), null, true);
            NetworkClient.post(ApiConfig.LOGIN, new HashMap<>(), new LoginResponseHandler(new SettingsLoginCallback(SettingsView.this, helper)));
        }
    }
}
