/*
 * A share-for-coins dialog that shows a share link and today's and total rewards, with buttons to
 * share, copy and close. Building it makes sure the ShareInfoManager singleton exists, binds any
 * cached share info right away, and then posts a request for fresh info, sending the cached
 * share_code when there is one. The response goes through ShareInfoHandler and ShareInfoForwarder
 * to ShareInfoListener, which calls bindInfo with the new info. Until bindInfo gets non-null info,
 * the share button only shows a failure toast.
 */
package com.alvotia.reptilecombat.module.home.share;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.adapter.listeners.NetUtils;
import app.display.ToastUtil;
import app.network.ApiConfig;
import app.network.NetworkClient;
import app.net.handler.ShareInfoHandler;
import app.userdata.ConfigManager;
import app.userdata.ShareInfoForwarder;
import app.userdata.ShareInfoManager;

import com.alvotia.reptilecombat.R;
import com.alvotia.reptilecombat.base.DialogContainerView;
import com.alvotia.reptilecombat.helper.config.ConfigInfo;
import com.alvotia.reptilecombat.module.net.entity.UserShareInfo;

import java.util.HashMap;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class ShareGainCoinView extends DialogContainerView {

    public TextView linkText, totalRewardText, todayRewardText, shareButton;
    public ImageView closeButton;
    /**
     * Kept for inflation, for the clipboard service and for starting the share chooser.
     */
    public Context context;

    public final void initViews() {
        LayoutInflater.from(context).inflate(R.layout.view_dialog_share_gain_coin, this);
        linkText = findViewById(R.id.link_text);
        totalRewardText = findViewById(R.id.total_reward_text);
        todayRewardText = findViewById(R.id.today_reward_text);
        shareButton = findViewById(R.id.share_button);
        closeButton = findViewById(R.id.close_button);

        closeButton.setOnClickListener(new CloseClickListener());
        // A placeholder listener; bindInfo replaces it once usable info arrives.
        shareButton.setOnClickListener(new ShareErrorClickListener());

        // Copy clicks are not throttled, so each click copies again and shows another toast.
        NetUtils.clicks(findViewById(R.id.copy_button)).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CopyLinkAction(this));

        // 绑定分享信息
        if (ShareInfoManager.instance == null) {
            ShareInfoManager.instance = new ShareInfoManager();
        }

        // Cached info fills the views immediately; when it is null the views keep their layout
        // defaults until the request returns.
        bindInfo(ShareInfoManager.instance.shareInfo);

        if (ShareInfoManager.instance == null) {
            ShareInfoManager.instance = new ShareInfoManager();
        }
        ShareInfoManager manager = ShareInfoManager.instance;
        ShareInfoListener listener = new ShareInfoListener();
        UserShareInfo currentInfo = manager.shareInfo;
        // Example: with no cached info, or an empty share_code, the request is sent with no
        // parameters.
        final String shareCode = currentInfo == null ? "" : currentInfo.share_code;
        ShareInfoForwarder forwarder = new ShareInfoForwarder(manager, listener);
        HashMap<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(shareCode)) {
            params.put("share_code", shareCode);
        }
        // The handler gets a forwarder built from the manager and this view's listener, so a
        // successful response ends in bindInfo on this dialog.
        NetworkClient.post(ApiConfig.shareInfoUrl, params, new ShareInfoHandler(forwarder));
    }

    public ShareGainCoinView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public ShareGainCoinView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public class ShareErrorClickListener implements OnClickListener{
        @Override
        public void onClick(View v) {
            ToastUtil.showToast("Failed to get shared information");
        }
    }

    public class CloseClickListener implements OnClickListener{
        @Override
        public void onClick(View v) {
            dismissDialog();
        }
    }

    /**
     * Null info changes nothing, so the texts and share listener shown earlier remain.
     */
    public final void bindInfo(final UserShareInfo info) {
        if (info != null) {
            linkText.setText(info.share_link);
            // Concatenating with an empty string makes setText receive the value's text form.
            todayRewardText.setText(info.today_reward + "");
            totalRewardText.setText(info.total_reward + "");

            // The listener captures this info, so every later bind with non-null info installs a
            // listener for that newer link.
            shareButton.setOnClickListener(new OnClickListener(){
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Share");
                    intent.putExtra(Intent.EXTRA_TEXT, info.share_link);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(Intent.createChooser(intent, "Share to"));
                }
            });
        }
    }

    /**
     * Raw Action1; the click value is ignored.
     */
    public final class CopyLinkAction implements Action1 {

        public ShareGainCoinView owner;

        public CopyLinkAction(ShareGainCoinView owner) {
            this.owner = owner;
        }

        @Override
        public void call(Object o) {
            // Copies the configured title and URL, not the share_link shown in this dialog; nothing
            // when either is missing.
            ConfigInfo config = ConfigManager.getInstance().config;
            // Title and URL are joined with no separator, so title "A" and URL "B" copy as "AB".
            String text = config.share_title == null || config.share_url == null ? null : config.share_title + config.share_url;
            ((ClipboardManager) owner.context.getSystemService(Context.CLIPBOARD_SERVICE))
                    .setPrimaryClip(ClipData.newPlainText(null, text == null ? "" : text));
            ToastUtil.showToast("You have copied it to the clipboard");
        }
    }

    /**
     * Static bridge that ShareInfoListener uses to reach bindInfo on a given dialog.
     */
    public static void applyInfo(ShareGainCoinView owner, UserShareInfo info) {
        owner.bindInfo(info);
    }

    /**
     * Only the info argument is used; the url passed with it is ignored.
     */
    public class ShareInfoListener implements ShareInfoHandler.ShareInfoCallback {
        @Override
        public void onShareInfo(String url, UserShareInfo info) {
            applyInfo(ShareGainCoinView.this, info);
        }
    }
}
