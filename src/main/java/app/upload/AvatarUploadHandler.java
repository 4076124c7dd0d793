/*
 * Handles the end of an avatar upload. On success it builds the image address from baseUrl and the
 * returned hash, closes the progress dialog, loads the image into the home screen's avatar view
 * and passes the address to that view. On failure it closes the dialog and shows a toast.
 */
package app.upload;

import app.display.ToastUtil;
import app.photo.UploadListener;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.squareup.picasso.Picasso;
import com.alvotia.reptilecombat.activity.HomeActivity;
import com.alvotia.reptilecombat.module.home.AvatarModifyView;

import org.json.JSONObject;

/**
 * Completion handler for an avatar upload. The callback must be an UploadListener whose callback is
 * a HomeActivity.AvatarCallback, or the casts throw.
 */
public class AvatarUploadHandler
implements UpCompletionHandler {
    public final UploadHelper helper;
    public final UploadHelper.UploadCallback callback;
    public final String baseUrl;

    @Override
    public void complete(String key, ResponseInfo responseInfo, JSONObject object) {
        String hash;
        if (responseInfo.isOK()) {
            // A missing hash gives an empty string, so the address then ends in the separator.
            hash = object.optString("hash", "");
            UploadHelper.UploadCallback uploadCallback = this.callback;
            object.optString("key", "");
            // Adds a slash only when the base lacks one at its end: base img with hash h1 gives
            // img/h1, and img/ gives the same.
            String url = this.baseUrl + (this.baseUrl.endsWith("/") ? "" : "/") + hash;
            UploadListener uploadListener = (UploadListener)uploadCallback;
            // The dialog is dismissed on success and on failure alike.
            uploadListener.dialog.dismiss();
            AvatarModifyView avatarView = ((HomeActivity.AvatarCallback)uploadListener.callback).activity.avatarModifyView;
            // With no avatar view, the dialog is still closed but no image is loaded.
            if (avatarView != null) {
                Picasso.with(avatarView.getContext()).load(url).into(avatarView.avatarImage, null);
                avatarView.updateAvatar(url, true, true);
            }
            return;
        }
        hash = this.helper.tag;
        ((UploadListener)this.callback).dialog.dismiss();
        ToastUtil.showToast("Upload failed");
    }

    public AvatarUploadHandler(UploadHelper uploadHelper, UploadHelper.UploadCallback uploadCallback, String baseUrl) {
        this.helper = uploadHelper;
        this.callback = uploadCallback;
        this.baseUrl = baseUrl;
    }
}
