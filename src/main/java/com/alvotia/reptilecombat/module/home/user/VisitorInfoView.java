/*
 * Profile panel for visitors. It shows the stored avatar and nickname, a hint line, and login and
 * register buttons. Each tappable view is turned into a click stream with NetUtils.clicks,
 * throttled, and handled on the main thread by its own Action1 class. The avatar handler opens the
 * avatar dialog through HomeActivity. The nickname handler opens the nickname view as a panel. The
 * context must be a HomeActivity.
 */
package com.alvotia.reptilecombat.module.home.user;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.dialog.DialogUtils;
import app.adapter.listeners.NetUtils;

import com.alvotia.reptilecombat.R;
import com.alvotia.reptilecombat.activity.HomeActivity;
import com.alvotia.reptilecombat.module.home.AvatarModifyView;
import com.alvotia.reptilecombat.module.home.NicknameModifyView;
import com.alvotia.reptilecombat.widget.HeadIconView;

import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * 游客
 */
public class VisitorInfoView extends LinearLayout {

    public Context context;

    public HeadIconView avatarView;
    public TextView nicknameText;
    public TextView tipText;

    public LinearLayout loginLayout;
    public LinearLayout registerLayout;

    public String loginHint = "Please Login...";

    public VisitorInfoView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public VisitorInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public final void initView() {

        LayoutInflater.from(context).inflate(R.layout.view_userinfo_visitor, this);

        avatarView = findViewById(R.id.visitor_avatar);
        nicknameText = findViewById(R.id.visitor_nickame);
        loginLayout = findViewById(R.id.visitor_login_button);
        registerLayout = findViewById(R.id.visitor_register_button);
        tipText = findViewById(R.id.login_tip);

        // throttleFirst passes the first click and drops any others within 500 ms, so a double tap
        // opens one dialog. observeOn moves handling to the main thread, where the views can be
        // touched.
        NetUtils.clicks(loginLayout)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new LoginClickListener());

        NetUtils.clicks(registerLayout)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RegisterClickListener());

        NetUtils.clicks(avatarView)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new AvatarClickListener());

        NetUtils.clicks(nicknameText)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NicknameClickListener());

        //设置文字
        tipText.setText(Html.fromHtml(loginHint));
    }

    public class LoginClickListener implements Action1<Void> {

        @Override
        public void call(Void aVoid) {

            HomeActivity activity = (HomeActivity) context;
        }
    }

    public class RegisterClickListener implements Action1<Void> {

        @Override
        public void call(Void aVoid) {

            HomeActivity activity = (HomeActivity) context;
        }
    }

    public class AvatarClickListener implements Action1<Void> {

        @Override
        public void call(Void aVoid) {

            HomeActivity activity = (HomeActivity) context;

            // As in LoginInfoView, the mask is shown and a new AvatarModifyView is stored on the
            // activity before it is shown as a dialog with itself as the extra argument.
            activity.maskView.setVisibility(View.VISIBLE);
            activity.avatarModifyView = new AvatarModifyView(activity);

            DialogUtils.showView(activity, activity.avatarModifyView, 1, activity.avatarModifyView);
        }
    }

    /**
     * The visitor panel has no nickname field of its own, so its nickname opens the nickname
     * view, which HomeActivity closes again in onNicknameModified.
     */
    public class NicknameClickListener implements Action1<Void> {

        @Override
        public void call(Void aVoid) {

            HomeActivity activity = (HomeActivity) context;

            // A new nickname view is created on each tap and kept on the activity, which uses that
            // field to reach it.
            activity.nicknameModifyView = new NicknameModifyView(activity);
            activity.showPanel(activity.nicknameModifyView);
        }
    }
}
