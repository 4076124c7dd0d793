/*
 * Bundles the helper, object key and callback passed in as an UploadTokenCallback; it declares no
 * methods of its own and never changes the stored values.
 */
package app.upload;

import app.net.handler.UploadTokenHandler;

public class UploadContext
implements UploadTokenHandler.UploadTokenCallback {
    public final UploadHelper helper;
    public final String key;
    public final UploadHelper.UploadCallback callback;

    public UploadContext(UploadHelper uploadHelper, String key, UploadHelper.UploadCallback uploadCallback) {
        this.helper = uploadHelper;
        this.key = key;
        this.callback = uploadCallback;
    }
}
