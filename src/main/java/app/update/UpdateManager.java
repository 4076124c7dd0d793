/*
 * Singleton that coordinates self-update. It holds the latest UpdateInfo, the download ID and a
 * callback, and registers a receiver for download-complete broadcasts on the application context
 * when constructed. When the matching download finishes, it checks the file at apkPath with
 * FileHasher against info.md5. On a match it schedules the dialog's install-enable step and starts
 * the package installer. Otherwise it shows a failure toast and restores the dialog's button so
 * the download can be retried.
 */
package app.update;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import app.cache.storage.StoragePaths;
import app.display.ToastUtil;

import com.google.gson.annotations.SerializedName;
import com.alvotia.reptilecombat.R;
import com.alvotia.reptilecombat.base.SkApplication;
import com.alvotia.reptilecombat.helper.update.UpdateDialogActivity;

import java.io.File;

/**
 * app更新工具
 */
public class UpdateManager {

    public static UpdateManager instance;

    public UpdateInfo info = new UpdateInfo();

    /** 安装包路径 */
    public static String apkPath;

    /** 下载任务id */
    public long downloadId;

    public DownloadReceiver receiver = new DownloadReceiver();

    /** 下载回调 */
    public DownloadCallback callback;

    public UpdateManager() {
        // apkPath is static but set here, so it is only valid once an instance exists. downloadDir
        // is concatenated directly, so it must end with a separator.
        apkPath = StoragePaths.downloadDir + "snake.apk";
        // 下载完成广播
        SkApplication.instance.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    public static UpdateManager getInstance() {
        if (instance == null) {
            instance = new UpdateManager();
        }
        return instance;
    }

    public void installApk() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // Opens the package as a file URI with the package-archive MIME type.
        // FLAG_ACTIVITY_NEW_TASK is required because the application context is not an activity.
        intent.setDataAndType(Uri.parse("file://" + apkPath), "application/vnd.android.package-archive");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        SkApplication.instance.startActivity(intent);
    }

    /**
     * 安装包是否已下载且校验值一致
     */
    public boolean isApkValid() {
        File file = new File(apkPath);
        if (!file.exists()) {
            return false;
        }
        try {
            // Valid only when the computed hash equals info.md5 exactly. A read failure, or a null
            // hash making equals throw, is caught and counts as invalid.
            if (FileHasher.computeFileHash(file).equals(info.md5)) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Gson maps the short JSON keys "a", "c", "d" and "b" onto these fields.
     */
    public static class UpdateInfo {
        @SerializedName("a")
        public String downloadUrl;
        @SerializedName("c")
        public String md5;
        @SerializedName("d")
        public String version;
        @SerializedName("b")
        public boolean forced;
    }

    public interface UpdateListener {

    }

    /**
     * The receiver casts this to the update dialog's download callback to reach its activity, so
     * other implementations fail there.
     */
    public interface DownloadCallback {
        void apkDownloaded();
    }

    public class DownloadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // downloadId must hold the ID of the enqueued download; a missing extra gives -1, and
            // any other ID is ignored.
            if (id != downloadId) {
                return;
            }

            if (isApkValid()) {
                if (callback != null) {
                    UpdateDialogActivity.DownloadClickListener.DownloadCallback downloadCallback =
                            (UpdateDialogActivity.DownloadClickListener.DownloadCallback) callback;
                    // The install-enable step runs 500 ms later on the activity's main handler,
                    // while installApk starts immediately below.
                    downloadCallback.getActivity().mainHandler.postDelayed(downloadCallback.new EnableInstallRunnable(), 500L);
                }
                installApk();
            } else {
                ToastUtil.showToast("下载失败");
                if (callback != null) {
                    UpdateDialogActivity activity =
                            ((UpdateDialogActivity.DownloadClickListener.DownloadCallback) callback).getActivity();
                    // Restores the button label, enabled state, background and click listener so a
                    // new download can be started.
                    activity.confirmButton.setText("立即更新");
                    activity.confirmButton.setEnabled(true);
                    activity.confirmButton.setBackgroundResource(R.drawable.bg_button_active);
                    activity.confirmButton.setOnClickListener(activity.new DownloadClickListener());
                }
            }
        }
    }

    public class ShowDialogRunnable implements Runnable {

        @Override
        public void run() {
            UpdateDialogActivity.launch(info);
        }
    }

    /**
     * Captures the enclosing manager so UpdateCallback can reach it through a listener reference.
     */
    public class UpdateListenerAdapter implements UpdateListener {

        /** 所属的更新工具 */
        public final UpdateManager manager = UpdateManager.this;
    }
}
