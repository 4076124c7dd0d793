package app.photo;

import app.dialog2.LoadingDialogHelper;
import app.upload.UploadHelper;

/**
 * The upload callback PhotoPicker.uploadImage hands on: the "正在上传..." dialog (val$a), dismissed
 * when the upload ends, and the caller's callback (val$b), which gets the uploaded avatar.
 */
public class UploadListener
implements UploadHelper.UploadCallback {
    public final LoadingDialogHelper val$a;
    public final PhotoPicker.UploadCallback val$b;

    public UploadListener(LoadingDialogHelper loadingDialogHelper, PhotoPicker.UploadCallback uploadCallback) {
        this.val$a = loadingDialogHelper;
        this.val$b = uploadCallback;
    }
}
