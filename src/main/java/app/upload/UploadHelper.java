package app.upload;

import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;

/**
 * Each helper owns its own UploadManager. The tag is the simple class name.
 */
public class UploadHelper {
    public static UploadHelper instance;
    public UploadManager manager = new UploadManager();
    public String tag = UploadHelper.class.getSimpleName();

    /**
     * An inner class so it can read the enclosing helper's tag.
     */
    public class ProgressListener
    implements UpProgressHandler {
        @Override
        public void progress(String key, double percent) {
            String tag = UploadHelper.this.tag;
        }
    }

    public static interface UploadCallback {
    }

}
