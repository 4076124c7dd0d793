/*
 * On success, reads the share QR code URL and, if it is non-empty, clears the share view's image
 * list and reloads it through ShareView.loadShareImage; a failure only shows a toast.
 */
package app.net.handler;

import androidx.annotation.Nullable;

import com.google.gson.JsonObject;
import com.alvotia.reptilecombat.ui.ShareView;

import app.display.ToastUtil;

public class ShareImageHandler extends BaseResponseHandler {

    public ShareImageCallback callback;

    public ShareImageHandler(ShareImageCallback callback) {
        this.callback = callback;
    }

    public interface ShareImageCallback {

    }

    @Override
    public void handleSuccess(JsonObject jsonObject) {
        JsonObject data = jsonObject.get("data").getAsJsonObject();
        String imgUrl = data.get("share_qr_code_url").getAsString();
        // The callback must be a ShareView.ShareViewCallback for this cast to succeed; an empty
        // URL keeps the existing images.
        ShareView.ShareViewCallback shareCallback = (ShareView.ShareViewCallback) callback;
        if (!imgUrl.equals("")) {
            shareCallback.shareView.shareImages.clear();
            ShareView.loadShareImage(shareCallback.shareView, imgUrl, 3);
        }
    }

    @Override
    public void handleFailure(String message, @Nullable JsonObject jsonObject) {
        ToastUtil.showToast("Failed to load shared image");
    }
}
