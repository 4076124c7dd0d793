/*
 * Drives picking a profile photo. takePhoto and pickFromGallery launch the camera or gallery with
 * request codes 100 and 101 after setting awaitingResult. processImage shrinks, re-saves and
 * rotates the chosen file, then either opens the clip screen with code 102 or uploads it. Results
 * come back to the calling activity under those request codes. An upload shows a loading dialog,
 * then posts for an upload token, handing UploadTokenHandler a context that holds the helper, the
 * file path and the listener.
 */
package app.photo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import app.cache.storage.StoragePaths;
import app.dialog2.LoadingDialogHelper;
import app.display.ToastUtil;
import app.login.store.UserPrefs;
import app.network.ApiConfig;
import app.network.NetworkClient;
import app.net.handler.UploadTokenHandler;
import app.upload.UploadContext;
import app.upload.UploadHelper;

import com.alvotia.reptilecombat.helper.clip.ClipActivity;

import java.io.File;
import java.util.HashMap;

public class PhotoPicker {
    /**
     * A fixed camera output path, so each capture overwrites the same file.
     */
    public static final String tempHeadPath = StoragePaths.imageDir + "head_temp";
    /**
     * Set before each external screen is launched; nothing in this class resets it.
     */
    public static boolean awaitingResult = false;

    public static void uploadImage(Context context, String filePath, final UploadCallback callback) {
        final LoadingDialogHelper dialog = new LoadingDialogHelper();
        dialog.show(context, "正在上传...", false);

        // Creates the shared helper on first use and reuses it afterwards.
        if (UploadHelper.instance == null) {
            UploadHelper.instance = new UploadHelper();
        }
        UploadHelper helper = UploadHelper.instance;
        UserPrefs.prefs.getString("sid", "");
        UploadHelper.UploadCallback uploadCallback = new UploadListener(dialog, callback);
        // The token request carries only the bucket. The context bundles the helper, the path and
        // a listener holding the dialog and the caller's callback, so the upload can continue once
        // the token arrives.
        UploadContext upctx = new UploadContext(helper, filePath, uploadCallback);
        HashMap<String, String> params = new HashMap<>();
        params.put("bucket", "wespy");
        NetworkClient.post(ApiConfig.uploadTokenUrl, params, new UploadTokenHandler(upctx));
    }

    public static void pickFromGallery(Activity activity) {
        try {
            awaitingResult = true;
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            Intent wrapperIntent = Intent.createChooser(intent, "选择图片");
            // request code: gallery
            activity.startActivityForResult(wrapperIntent, 101);
        } catch (Exception e) {
            ToastUtil.showToast("无法打开系统相册");
            e.printStackTrace();
        }
    }

    public static void processImage(Activity activity, boolean needClip, int orientation, String filePath, final UploadCallback callback) {
        try {
            // Order matters: the file is downsampled and re-saved as JPEG in place before
            // rotation, so rotateImage decodes the smaller file. A null decode makes the recycle
            // call throw, which ends in the failure toast.
            Bitmap bm = BitmapUtils.decodeSampled(filePath);
            BitmapUtils.saveJpeg(bm, new File(filePath));
            bm.recycle();
            // The orientation is in degrees; 0 returns success at once.
            if (!BitmapUtils.rotateImage(filePath, orientation)) {
                ToastUtil.showToast("处理照片失败");
                return;
            }
            // 裁剪 或者 上传
            if (needClip) {
                awaitingResult = true;
                Intent intent = new Intent(activity, ClipActivity.class);
                intent.putExtra("image_path", filePath);
                // request code: clip
                activity.startActivityForResult(intent, 102);

            } else {
                uploadImage(activity, filePath, callback);
            }
        } catch (Throwable e) {
            ToastUtil.showToast("处理照片失败");
        }
    }

    public static void takePhoto(Activity activity) {
        try {
            awaitingResult = true;
            // Creates the parent directories and an empty file first, so the camera has a file URI
            // to write into.
            FileUtils.createFile(tempHeadPath);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(tempHeadPath)));
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            // request code: camera
            activity.startActivityForResult(intent, 100);
        } catch (Exception e) {
            ToastUtil.showToast("打开系统相机失败");
            e.printStackTrace();
        }
    }

    /**
     * Marker interface with no methods; it is passed through to UploadListener.
     */
    public interface UploadCallback {
    }
}
