/*
 * Turns bundled drawables into bitmaps, and rewrites bundled-asset URLs into the loader's assets
 * scheme. It also holds the shared Universal Image Loader and the option builder that skin images
 * are displayed with. Callers pass a URL through getFullUrl before handing it to imageLoader, so
 * that asset files are read from the APK rather than treated as plain file paths.
 */
package app.cache.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.alvotia.reptilecombat.R;
import com.alvotia.reptilecombat.base.SkApplication;

/**
 * Image helpers: bundled drawables as bitmaps, and the Universal Image Loader with the options
 * the skin images are shown with.
 */
public class ImageOptions {
    /**
     * The library's process-wide singleton, shared by every caller of this class.
     */
    public static ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Skin images show the default skin image until loaded, and when the URL is empty or fails.
     */
    public static DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.skin_default).showImageForEmptyUri(R.drawable.skin_default).showImageOnFail(R.drawable.skin_default).cacheOnDisk(true).cacheInMemory(true);

    /**
     * Decodes at full size with default options. It uses the application's resources, so no
     * Activity context is needed. It returns null if the resource cannot be decoded.
     */
    public static Bitmap loadDrawable(int resId) {
        return BitmapFactory.decodeResource(SkApplication.instance.getResources(), resId);
    }

    /**
     * Bundled images are named "file:///android_asset/x" (or "file://android_asset/x"); the loader
     * reads them as "assets://x". Other URLs are returned as they are.
     */
    public static String getFullUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            String assetUrl = "file:///android_asset/";
            if (url.startsWith(assetUrl)) {
                return ImageDownloader.Scheme.ASSETS.wrap(url.replace(assetUrl, ""));
            }
            assetUrl = "file://android_asset/";
            if (url.startsWith(assetUrl)) {
                return ImageDownloader.Scheme.ASSETS.wrap(url.replace(assetUrl, ""));
            }
        }
        // Null, empty and non-asset URLs all reach this line unchanged.
        return url;
    }
}
