/*
 * Preloads images into Universal Image Loader's disk cache and reads them back as bitmaps.
 * loadImages starts loadImage for each URL with three retries; each URL that is empty, already on
 * disk, or downloaded reports to the target's onLoadFinished. A failure while the network is up is
 * retried and counted per URI in failCounts; once the count passes tryCount, or at once when
 * offline, the target's loading view is put into its connecting state. The loader and options are
 * shared statics, while failCounts belongs to each helper instance.
 */
package app.loader;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import app.adapter.listeners.NetUtils;
import app.cache.image.ImageOptions;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.alvotia.reptilecombat.module.home.LoadingView;
import com.alvotia.reptilecombat.module.home.LoadingView.SkinPreloadListener.SkinPreloadTarget;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class ImageLoadHelper {
    public static ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Disk cache only: loads fill files on disk, and getCachedBitmap decodes from those files each
     * time.
     */
    public static DisplayImageOptions displayOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(null).showImageOnFail(null).cacheOnDisk(true).cacheInMemory(false).build();
    /**
     * Keyed by the URI the loader reports; entries are never removed, so counts carry over to
     * later loads of the same URI on this helper.
     */
    public HashMap<String, Integer> failCounts = new HashMap<>();

    /**
     * Returns null if the URL has no disk cache file. Otherwise it decodes synchronously on the
     * calling thread. Asset URLs are looked up under the key loadImage caches them with.
     */
    public static Bitmap getCachedBitmap(String url) {
        url = ImageOptions.getFullUrl(url);
        File file = imageLoader.getDiskCache().get(url);
        String filePath = null;
        if (file == null || !file.exists()) {
        } else {
            filePath = file.getAbsolutePath();
        }

        if (TextUtils.isEmpty(filePath)) {
            return null;
        } else {
            return imageLoader.loadImageSync("file://" + filePath);
        }
    }

    public final void loadImages(ArrayList<String> urls, LoadingTarget target) {
        for (String url : urls) {
            loadImage(url, 3, target);
        }
    }

    /**
     * The target must be a SkinPreloadTarget, or the casts below throw ClassCastException.
     */
    public final void loadImage(String imageUrl, int tryCount, LoadingTarget target) {
        imageUrl = ImageOptions.getFullUrl(imageUrl);

        if (TextUtils.isEmpty(imageUrl)) {
            ((SkinPreloadTarget) target).onLoadFinished();
            return;
        } else {
            // A hit counts as finished without any network request.
            File file = imageLoader.getDiskCache().get(imageUrl);
            if (file == null || !file.exists()) {
            } else {
                ((SkinPreloadTarget) target).onLoadFinished();
                return;
            }
        }

        imageLoader.loadImage(imageUrl, displayOptions, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                //break infinite loop
                if (NetUtils.isNetworkAvailable()) {
                    int failCount = 0;
                    if (failCounts.containsKey(imageUri)) {
                        failCount = failCounts.get(imageUri);
                    } else {
                        failCounts.put(imageUri, failCount);
                    }
                    failCount += 1;
                    // With tryCount 3, failures 1 to 3 retry and the fourth exceeds 3, so there
                    // are four attempts in all.
                    if (failCount > tryCount) {
                        if (failReason != null) {
                            failReason.toString();
                        }
                        LoadingView.startConnecting(((SkinPreloadTarget) target).listener.loadingView);
                        return;
                    }

                    failCounts.put(imageUri, failCount);
                    // The retry goes back through loadImage, so it re-checks the disk cache first.
                    loadImage(imageUri, tryCount, target);
                } else {
                    LoadingView.startConnecting(((SkinPreloadTarget) target).listener.loadingView);
                }
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                ((SkinPreloadTarget) target).onLoadFinished();
            }

            // A cancelled load neither finishes nor retries, so the target hears nothing for that
            // URL.
            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }

    public interface LoadingTarget {
        void onLoadFinished();
    }
}
