/*
 * Home header view: both constructors inflate the same layout and keep its three views. refresh
 * fills them from UserPrefs.loadUserInfo on every call rather than caching the user.
 */
package com.alvotia.reptilecombat.module.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.login.store.UserPrefs;

import com.alvotia.reptilecombat.R;
import com.alvotia.reptilecombat.module.login.UserInfo;
import com.alvotia.reptilecombat.widget.HeadIconView;

/**
 * Home content: the user's avatar, nickname and coins, and the buttons HomeActivity listens to.
 */
public class HomeView extends LinearLayout {
    public HeadIconView avatarView;
    public TextView nicknameText;
    public TextView coinsText;

    public HomeView(Context context) {
        super(context);
        initView(context);
    }

    public HomeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public final void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_home, this);
        avatarView = findViewById(R.id.home_avatar);
        nicknameText = findViewById(R.id.home_nickname);
        coinsText = findViewById(R.id.coinsTextView);
    }

    /**
     * Redraws from stored user info. withAvatar also reloads the avatar image, which changes only
     * on login, logout or a new avatar.
     */
    public void refresh(boolean withAvatar) {
        // Read fresh on each call, so a change stored in UserPrefs shows up on the next refresh.
        UserInfo info = UserPrefs.loadUserInfo();
        if (withAvatar) {
            avatarView.setAvatar(info.avatar);
        }
        nicknameText.setText(info.nickname);
        // Concatenating with "" turns the int into text, so 120 becomes "120"; setText(int) would
        // instead treat the number as a string resource id.
        coinsText.setText("" + info.coin);
    }
}
