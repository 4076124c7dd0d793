/*
 * Shows an update prompt as its own activity and drives the download-and-install flow. launch
 * fills the intent, and onCreate builds a dimmed backdrop with a centred dialog whose buttons
 * depend on the force flag. The confirm button either installs an APK that UpdateManager already
 * reports valid, or enqueues a system download to UpdateManager.apkPath. Either way it registers a
 * callback on the UpdateManager singleton, and that callback later turns the button into an
 * install button on the main thread. In forced mode the only ways out are installing or exiting
 * the whole app.
 */
package com.alvotia.reptilecombat.helper.update;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.dialog.PopupDialog;
import app.update.UpdateManager;
import app.stack.ActivityStack;
import app.display.ToastUtil;

import com.alvotia.reptilecombat.R;
import com.alvotia.reptilecombat.base.SkApplication;

import java.io.File;

/**
 * 更新提示界面
 */
public class UpdateDialogActivity extends Activity {

    public boolean forceUpdate = true;

    public String desc = "";

    public TextView exitButton;
    public TextView descText;
    public TextView confirmButton;
    public TextView titleText;

    public Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing force extra means forced mode, so a caller must pass false to allow dismissal.
        // launch always passes false.
        desc = getIntent().getStringExtra("desc");
        forceUpdate = getIntent().getBooleanExtra("force", true);
        getIntent().getStringExtra("url");
        getIntent().getStringExtra("qiniu_file_hash");

        // The backdrop is black at alpha 150 of 255 and fills the activity. The dialog is centred,
        // half the screen width wide, and wraps its height.
        RelativeLayout rootLayout = new RelativeLayout(this);
        rootLayout.setBackgroundColor(Color.argb(150, 0, 0, 0));
        View dialogView = LayoutInflater.from(this).inflate(R.layout.view_update_dialog, null);
        dialogView.setBackgroundResource(R.drawable.bg_update_dialog);
        RelativeLayout.LayoutParams dialogViewParams = new RelativeLayout.LayoutParams(
                PopupDialog.getHalfScreenWidth(),
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        dialogViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        rootLayout.addView(dialogView, dialogViewParams);
        titleText = (TextView) dialogView.findViewById(R.id.update_title);
        descText = (TextView) dialogView.findViewById(R.id.update_desc);
        exitButton = (TextView) dialogView.findViewById(R.id.update_exit);
        confirmButton = (TextView) dialogView.findViewById(R.id.update_confirm);

        // A scrolling movement method lets a long description scroll inside its text view.
        descText.setMovementMethod(new ScrollingMovementMethod());
        descText.setText(desc);

        // In forced mode the left button quits the whole app. In optional mode it only closes the
        // prompt.
        if (forceUpdate) {
            titleText.setText("强制升级");
            exitButton.setText("退出程序");
            confirmButton.setText("立即更新");
            exitButton.setOnClickListener(new ExitClickListener());
        } else {
            titleText.setText("发现新版本");
            exitButton.setText("以后再说");
            confirmButton.setText("立即更新");
            exitButton.setOnClickListener(new DismissClickListener());
        }
        confirmButton.setOnClickListener(new DownloadClickListener());


        setContentView(rootLayout);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored in forced mode so the prompt cannot be skipped. Otherwise it closes the
        // prompt the same way as the dismiss button.
        if (!forceUpdate) {
            closeDialog(UpdateDialogActivity.this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public class DismissClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            closeDialog(UpdateDialogActivity.this);
        }
    }

    /**
     * Shared by back press and the dismiss button. It finishes the activity and applies a custom
     * transition pair.
     */
    public static void closeDialog(UpdateDialogActivity activity) {
        activity.finish();
        activity.overridePendingTransition(2130771993, 2130771992);
    }


    /**
     * Finishes this activity, then pops and finishes every activity held in ActivityStack, then
     * ends the process, so no screen remains open.
     */
    public class ExitClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            UpdateDialogActivity.this.finish();

            ActivityStack activityStack = ActivityStack.instance;
            while (!activityStack.activities.empty()) {
                Activity activity = activityStack.activities.pop();
                activity.finish();
            }
            System.exit(0);
        }
    }

    public class DownloadClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // In forced mode the prompt stays open and the disabled button shows progress until
            // the callback re-enables it. In optional mode the prompt closes, and the work below
            // still runs.
            if (forceUpdate) {
                confirmButton.setText("下载中...");
                confirmButton.setEnabled(false);
                confirmButton.setBackgroundResource(R.drawable.bg_button_disabled);
            } else {
                finish();
            }

            UpdateManager updateManager = UpdateManager.getInstance();
            // The callback is set before the validity check, so the immediate-install branch and
            // any later call through UpdateManager both reach this activity.
            updateManager.callback = new DownloadCallback();

            // If a valid APK is already present, the callback fires directly and installation
            // starts without a new download.
            if (updateManager.isApkValid()) {
                UpdateManager.DownloadCallback callback = updateManager.callback;
                if (callback != null) {
                    callback.apkDownloaded();
                }
                updateManager.installApk();
            } else {
                ToastUtil.showToast("下载中...");
                // The URL comes from updateManager.info.version. The request shows a notification
                // on completion and writes to UpdateManager.apkPath. The returned id is kept on
                // the singleton.
                String url = updateManager.info.version;

                DownloadManager downloadManager = (DownloadManager) SkApplication.instance.getSystemService(Context.DOWNLOAD_SERVICE);
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                Uri destinationUri = Uri.fromFile(new File(UpdateManager.apkPath)); //设置apk路径
                request.setDestinationUri(destinationUri);
                updateManager.downloadId = downloadManager.enqueue(request);
            }
        }

        /**
         * apkDownloaded posts to the main-looper handler after 500 ms. The button update therefore
         * happens on the UI thread whichever thread calls it.
         */
        public class DownloadCallback implements UpdateManager.DownloadCallback {
            public UpdateDialogActivity getActivity() {
                return UpdateDialogActivity.this;
            }

            @Override
            public void apkDownloaded() {
                getActivity().mainHandler.postDelayed(new EnableInstallRunnable(), 500);
            }

            public class EnableInstallRunnable implements Runnable {
                @Override
                public void run() {
                    enableInstall(getActivity());
                }
            }
        }
    }

    /**
     * Re-enables the confirm button and replaces its listener, so later taps install the existing
     * file instead of starting another download.
     */
    public static void enableInstall(UpdateDialogActivity activity) {
        activity.confirmButton.setText("立即安装");
        activity.confirmButton.setEnabled(true);
        activity.confirmButton.setBackgroundResource(R.drawable.bg_button_active);
        activity.confirmButton.setOnClickListener(activity.new InstallClickListener());
    }

    public class InstallClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            UpdateManager.getInstance().installApk();
        }
    }


    /**
     * Starts from the application context, which has no task of its own, so FLAG_ACTIVITY_NEW_TASK
     * is required. The prompt always opens in optional mode from here.
     */
    public static void launch(UpdateManager.UpdateInfo info) {
        Context context = SkApplication.instance;
        Intent i = new Intent(context, UpdateDialogActivity.class);
        i.putExtra("desc", info.downloadUrl);
        i.putExtra("url", info.version);
        i.putExtra("force", false);
        i.putExtra("qiniu_file_hash", info.md5);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

}
