/*
 * Bundles the loading dialog and the caller's PhotoPicker callback into the one
 * UploadHelper.UploadCallback that the upload code receives. Both fields are final and set once,
 * in the constructor.
 */
package app.photo;

import app.dialog2.LoadingDialogHelper;
import app.upload.UploadHelper;

/**
 * The upload callback PhotoPicker.uploadImage hands on: the "正在上传..." dialog, dismissed when the
 * upload ends, and the caller's callback, which gets the uploaded avatar.
 */
public class UploadListener
implements UploadHelper.UploadCallback {
    public final LoadingDialogHelper dialog;
    public final PhotoPicker.UploadCallback callback;

    public UploadListener(LoadingDialogHelper loadingDialogHelper, PhotoPicker.UploadCallback uploadCallback) {
        this.dialog = loadingDialogHelper;
        this.callback = uploadCallback;
    }
}
