/*
 * A View used as a holder for share state. The constructor asks the server for share images, and
 * loadShareImage collects the URLs of loaded images in shareImages. setScore builds the text from
 * the stored config, and share sends that text plus the first loaded image URL through the system
 * chooser. A share made before any image has loaded goes out as text alone.
 */
package com.alvotia.reptilecombat.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import app.net.handler.ShareImageHandler;
import app.network.ApiConfig;
import app.network.NetworkClient;
import app.userdata.ConfigManager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.alvotia.reptilecombat.helper.config.ConfigInfo;

import java.util.ArrayList;

/**
 * Shares the player's score: a text with the game's share title and link, plus the share image
 * (the QR code the server hands out) once it has loaded.
 */
public class ShareView extends View {
    public Context context;
    public int type;
    /**
     * The text to share, set by setScore.
     */
    public String shareData = "";
    /**
     * URLs of the share images that have loaded.
     */
    public ArrayList<String> shareImages = new ArrayList<>();

    public ShareView(Context context, int type) {
        super(context);
        this.context = context;
        this.type = type;
        // 请求分享图片
        NetworkClient.post(ApiConfig.SHARE_IMAGE, null, new ShareImageHandler(new ShareViewCallback()));
    }

    public void setScore(int score) {
        ConfigInfo config = ConfigManager.getInstance().config;
        // For a score of 42 this gives "My snake reached length 42! " followed by the config's
        // share_text, a space and share_url.
        shareData = "My snake reached length " + score + "! " + config.share_text + " " + config.share_url;
    }

    public void share(String data) {
        String text = data;
        if (!shareImages.isEmpty()) {
            // The first URL is the first image to finish loading, which need not be the first one
            // requested.
            text = text + "\n" + shareImages.get(0);
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, ConfigManager.getInstance().config.share_title);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // NEW_TASK lets the chooser start even when context is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(Intent.createChooser(intent, "Share to"));
    }

    /**
     * Loads the image, and on failure tries again up to tries more times. A loaded image's URL is
     * added to shareImages.
     */
    public static void loadShareImage(final ShareView shareView, final String url, final int tries) {
        // Each retry builds a new listener carrying tries - 1. With tries = 2 the image is tried
        // at most three times, and after the last failure nothing is added.
        ImageLoader.getInstance().loadImage(url, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                shareView.shareImages.add(url);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                if (tries > 0) {
                    loadShareImage(shareView, url, tries - 1);
                }
            }
        });
    }

    public class ShareViewCallback implements ShareImageHandler.ShareImageCallback {
        public ShareView shareView = ShareView.this;
    }
}
