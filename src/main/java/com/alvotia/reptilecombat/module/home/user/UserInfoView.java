/*
 * Holds two profile panels, one for visitors and one for logged-in users, and shows one of them
 * depending on UserPrefs.isVisitor. Both panels come from the inflated view_userinfo layout. The
 * back button returns through HomeActivity.goBack, so the context must be a HomeActivity.
 */
package com.alvotia.reptilecombat.module.home.user;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.login.store.UserPrefs;

import com.alvotia.reptilecombat.R;
import com.alvotia.reptilecombat.activity.HomeActivity;
import com.alvotia.reptilecombat.module.login.UserInfo;

public class UserInfoView extends LinearLayout {

    public VisitorInfoView visitorInfoView;
    public LoginInfoView loginInfoView;
    public ImageView backButton;

    public Context context;

    public UserInfoView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public UserInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public void updateVisibility() {
        // The visitor panel is filled here with avatar and nickname, while the login panel fills
        // itself through updateUserInfo.
        if (UserPrefs.isVisitor()) {
            visitorInfoView.setVisibility(View.VISIBLE);
            loginInfoView.setVisibility(View.INVISIBLE);
            UserInfo info = UserPrefs.loadUserInfo();
            visitorInfoView.avatarView.setAvatar(info.avatar);
            visitorInfoView.nicknameText.setText(info.nickname);
        } else {
            // INVISIBLE hides the unused panel but keeps its place in the layout.
            visitorInfoView.setVisibility(View.INVISIBLE);
            loginInfoView.setVisibility(View.VISIBLE);
            loginInfoView.updateUserInfo();
        }
    }

    public final void initView() {

        LayoutInflater.from(context).inflate(R.layout.view_userinfo, this);

        backButton = findViewById(R.id.title_bar_back);
        visitorInfoView = findViewById(R.id.visitor_userinfo);
        loginInfoView = findViewById(R.id.login_userinfo);

        backButton.setOnClickListener(new BackClickListener());

        // Runs only after the two panels have been found, since it reads and writes both.
        this.updateVisibility();
    }

    public class BackClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            ((HomeActivity) context).goBack();
        }
    }
}
