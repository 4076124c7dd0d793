/*
 * Shows and edits the profile of a logged-in user: avatar, nickname, age, gender and a login-type
 * line. updateUserInfo copies stored user info into the views. Taps and the keyboard's Done action
 * change values. Each change is written to UserPrefs first and then sent with
 * NetUtils.updateUserInfo, using a callback that holds this view and the new value. Nickname edits
 * are limited to one per 30 days, counted from the stored update time. The context must be a
 * HomeActivity for avatar taps to work.
 */
package com.alvotia.reptilecombat.module.home.user;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.dialog.DialogUtils;
import app.home.userinfo.AgeUpdateCallback;
import app.home.userinfo.GenderUpdateCallback;
import app.home.userinfo.NicknameUpdateCallback;
import app.login.store.UserPrefs;
import app.display.ToastUtil;
import app.game.core.data.util.filter.SensitiveWordFilter;
import app.adapter.listeners.NetUtils;

import com.alvotia.reptilecombat.R;
import com.alvotia.reptilecombat.activity.HomeActivity;
import com.alvotia.reptilecombat.module.home.AvatarModifyView;
import com.alvotia.reptilecombat.module.login.UserInfo;
import com.alvotia.reptilecombat.widget.HeadIconView;

import java.util.HashMap;

/**
 * 用户数据
 */
public class LoginInfoView extends LinearLayout {

    public HeadIconView avatarView;
    public TextView nicknameText;
    public EditText nicknameEdit;
    public EditText ageEdit;
    public TextView editNicknameButton;
    public ImageView maleIcon;
    public ImageView femaleIcon;
    public TextView loginTypeText;

    public Context context;

    public LoginInfoView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public LoginInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    /**
     * Field initializers run after super() and before the constructor body, so this listener
     * exists when initView attaches it, even though it is declared below the constructors.
     */
    public View.OnClickListener clickListener = new LoginInfoClickListener();

    public void updateUserInfo() {

        UserInfo info = UserPrefs.loadUserInfo();

        avatarView.setAvatar(info.avatar);

        nicknameText.setText(info.nickname);
        nicknameEdit.setText(info.nickname);
        ageEdit.setText("" + info.age);
        // Moving the cursor to the end of each field lets typing add to the loaded value instead
        // of inserting before it.
        ageEdit.setSelection(ageEdit.getText().toString().length());
        nicknameEdit.setSelection(nicknameEdit.getText().toString().length());

        // The label picks one of two account names, depending on whether the stored login type
        // equals UserInfo.LOGIN_TYPE_QQ.
        loginTypeText.setText("您现在是" + ((UserPrefs.getLoginType() == UserInfo.LOGIN_TYPE_QQ) ? "QQ" : "WEIXIN") + "帐号登录");

        // Gender 1 checks maleIcon, 2 checks femaleIcon, and any other value, such as 0, leaves
        // both unchecked.
        if (info.gender == 1) {
            maleIcon.setImageResource(R.drawable.checked);
            femaleIcon.setImageResource(R.drawable.unchecked);
        } else if (info.gender == 2) {
            maleIcon.setImageResource(R.drawable.unchecked);
            femaleIcon.setImageResource(R.drawable.checked);
        } else {
            maleIcon.setImageResource(R.drawable.unchecked);
            femaleIcon.setImageResource(R.drawable.unchecked);
        }
    }

    public final void initView() {

        LayoutInflater.from(context).inflate(R.layout.view_userinfo_login, this);

        avatarView = findViewById(R.id.user_avatar);
        nicknameText = findViewById(R.id.nickname_text);
        nicknameEdit = findViewById(R.id.userinfo_nickname_edittext);
        ageEdit = findViewById(R.id.userinfo_age_edittext);
        editNicknameButton = findViewById(R.id.button_edit_nickname);
        maleIcon = findViewById(R.id.icon_male);
        femaleIcon = findViewById(R.id.icon_female);
        loginTypeText = findViewById(R.id.logintype_text);

        avatarView.setOnClickListener(clickListener);
        editNicknameButton.setOnClickListener(clickListener);
        maleIcon.setOnClickListener(clickListener);
        femaleIcon.setOnClickListener(clickListener);

        nicknameEdit.setOnEditorActionListener(new NicknameEditorActionListener());
        ageEdit.setOnEditorActionListener(new AgeEditorActionListener());
    }

    public class LoginInfoClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            if (v == avatarView) {

                HomeActivity activity = (HomeActivity) LoginInfoView.this.context;

                // The mask is shown before the avatar dialog. A new AvatarModifyView is made on
                // each tap and stored on the activity, so the activity can reach it.
                activity.maskView.setVisibility(View.VISIBLE);
                activity.avatarModifyView = new AvatarModifyView(activity);

                DialogUtils.showView(activity, activity.avatarModifyView, 1, activity.avatarModifyView);

            } else if (v == maleIcon) {
                maleIcon.setImageResource(R.drawable.checked);
                femaleIcon.setImageResource(R.drawable.unchecked);

                // The icons update at once, but saving and the network call only happen when the
                // stored gender differs, so a repeat tap sends nothing.
                boolean changed = (UserPrefs.loadUserInfo().gender != 1);
                if (changed) LoginInfoView.saveGender(LoginInfoView.this, 1);

            } else if (v == femaleIcon) {
                maleIcon.setImageResource(R.drawable.unchecked);
                femaleIcon.setImageResource(R.drawable.checked);

                boolean changed = (UserPrefs.loadUserInfo().gender != 2);
                if (changed) LoginInfoView.saveGender(LoginInfoView.this, 2);

            } else if (v == editNicknameButton) {

                long currentSeconds = System.currentTimeMillis() / 1000;
                long prevUpdateSeconds = UserPrefs.loadUserInfo().nickname_update_time;
                // Whole days since the last change, in integer division. Changed 10.5 days ago
                // gives 30 - 10 = 20 days left. Changed 30 or more days ago gives 0 or less, so
                // editing is allowed.
                long remainingDays = 30 - (currentSeconds - prevUpdateSeconds) / 86400;
                // A result of 31 or more, which needs an update time in the future, also falls
                // through to allow editing.
                if (remainingDays > 0 && remainingDays < 31) {
                    DialogUtils.showMessageDialog(LoginInfoView.this.getContext(), null, "Please wait " + remainingDays + " day(s) to modify the nickname", "OK", null, null, null, null);

                } else {
                    // Focus and the soft keyboard go to the nickname field. The change itself is
                    // saved only when the user presses Done.
                    nicknameEdit.setFocusable(true);
                    nicknameEdit.requestFocus();
                    InputMethodManager inputManager = (InputMethodManager) (context.getSystemService(Context.INPUT_METHOD_SERVICE));
                    inputManager.showSoftInput(nicknameEdit, 0);
                }
            }
        }
    }

    public class AgeEditorActionListener implements TextView.OnEditorActionListener {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (EditorInfo.IME_ACTION_DONE == actionId) {
                LoginInfoView.saveAge(LoginInfoView.this);
            }
            // Returning false lets the editor run its default Done handling after saving.
            return false;
        }
    }

    public class NicknameEditorActionListener implements TextView.OnEditorActionListener {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (EditorInfo.IME_ACTION_DONE == actionId) {

                // Trimmed text is checked, so a name of only spaces counts as empty.
                String newNickname = nicknameEdit.getText().toString().trim();

                if (TextUtils.isEmpty(newNickname)) {
                    ToastUtil.showToast("Nickname should be filled");

                } else if (!SensitiveWordFilter.getInstance().isAllowed(newNickname)) {
                    ToastUtil.showToast("Nickname contains sensitive words");

                } else {
                    String trimmedNickname = nicknameEdit.getText().toString().trim();
                    // The nickname is stored locally before the request, so the local value
                    // changes even if the server update fails.
                    UserPrefs.setNickname(trimmedNickname);
                    NicknameUpdateCallback callback = new NicknameUpdateCallback(LoginInfoView.this, trimmedNickname);

                    HashMap<String, String> params = new HashMap<>();
                    params.put("nickname", trimmedNickname);

                    NetUtils.updateUserInfo(params, callback);
                    // For a valid name, false lets default Done handling run. For a rejected name,
                    // true consumes the action so the user can correct it.
                    return false;
                }
                return true;
            }
            return false;
        }
    }

    public static void saveGender(LoginInfoView view, final int theGender) {

        // commit writes the preference synchronously, so the new gender is saved before the
        // request is sent.
        UserPrefs.prefs.edit().putInt("gender", theGender).commit();

        GenderUpdateCallback callback = new GenderUpdateCallback(view, theGender);

        HashMap<String, String> params = new HashMap<>();
        params.put("gender", "" + theGender);

        NetUtils.updateUserInfo(params, callback);
    }

    public static void saveAge(LoginInfoView view) {

        try {
            // Empty or non-numeric text throws NumberFormatException here, so nothing is saved or
            // sent, and the catch shows a toast.
            final int theAge = Integer.valueOf(view.ageEdit.getText().toString());

            UserPrefs.prefs.edit().putInt("age", theAge).commit();

            String ageText = view.ageEdit.getText().toString();
            AgeUpdateCallback callback = new AgeUpdateCallback(view, theAge);

            HashMap<String, String> params = new HashMap<>();
            // The typed text is sent as it is, while the parsed value is stored. For example,
            // "007" stores 7 but sends "007".
            params.put("age", ageText);

            NetUtils.updateUserInfo(params, callback);

        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showToast("Please enter the correct age");
        }
    }
}
