package app.upload;

import android.net.Uri;

import com.qiniu.android.collect.Config;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;

import app.network.ApiConfig;

/**
 * Each helper owns its own UploadManager, which uploads to the host of ApiConfig.BASE_URL. The tag
 * is the simple class name.
 */
public class UploadHelper {
    static {
        // Qiniu's SDK would also send its upload logs to Qiniu's own log host.
        Config.isUpload = false;
    }

    public static UploadHelper instance;
    public UploadManager manager = new UploadManager(new Configuration.Builder()
            .zone(new FixedZone(new String[]{Uri.parse(ApiConfig.BASE_URL).getEncodedAuthority()}))
            .useHttps(ApiConfig.BASE_URL.startsWith("https"))
            .build());
    public String tag = UploadHelper.class.getSimpleName();

    /**
     * An inner class so it can read the enclosing helper's tag.
     */
    public class ProgressListener
    implements UpProgressHandler {
        @Override
        public void progress(String key, double percent) {
        }
    }

    public static interface UploadCallback {
    }

}
