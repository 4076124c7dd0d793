/*
 * Handles the first step of an avatar upload. A token response with code 200 supplies a token and
 * a domain, and the file is then put through the helper's upload manager with a ProgressListener
 * and an AvatarUploadHandler that receives the domain. Any other code, or a request failure,
 * dismisses the upload dialog and shows a toast.
 */
package app.net.handler;

import androidx.annotation.Nullable;

import com.google.gson.JsonObject;
import com.qiniu.android.storage.UploadOptions;

import app.upload.AvatarUploadHandler;
import app.upload.UploadContext;
import app.upload.UploadHelper;
import app.display.ToastUtil;
import app.photo.UploadListener;

public class UploadTokenHandler extends BaseResponseHandler {
    /**
     * Must be an UploadContext whose callback is an UploadListener, because the failure paths cast
     * it that way.
     */
    public UploadTokenCallback callback;

    public UploadTokenHandler(UploadTokenCallback callback) {
        this.callback = callback;
    }

    public interface UploadTokenCallback {
    }

    @Override
    public void handleSuccess(JsonObject jsonObject) {
        int code = jsonObject.get("code").getAsInt();
        if (code == 200) {
            // Success: upload the file with the received token
            JsonObject json_data = jsonObject.get("data").getAsJsonObject();
            String token = json_data.get("token").getAsString();
            String domain = json_data.get("domain").getAsString();
            UploadContext context = (UploadContext) callback;
            UploadHelper helper = context.helper;
            // The context's key is used as the local file path, while the upload key argument
            // passed to put is null.
            String filePath = context.key;
            UploadHelper.UploadCallback uploadCallback = context.callback;
            // The only non-null option is the progress listener, created as an inner instance
            // bound to this helper.
            UploadOptions options = new UploadOptions(null, null, false, helper.new ProgressListener(), null);
            helper.manager.put(filePath, null, token, new AvatarUploadHandler(helper, uploadCallback, domain), options);
        } else {
            // Failure
            String message = jsonObject.get("message").getAsString();
            ((UploadListener)((UploadContext)callback).callback).dialog.dismiss();
            ToastUtil.showToast("Upload failed");
        }
    }

    @Override
    public void handleFailure(String message, @Nullable JsonObject jsonObject) {
        ((UploadListener)((UploadContext)callback).callback).dialog.dismiss();
        ToastUtil.showToast("Upload failed");
    }
}
