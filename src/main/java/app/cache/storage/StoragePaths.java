/*
 * Builds two directory paths under the app's external files dir when the class first loads, and
 * creates the directories then, so callers can write into them directly.
 */
package app.cache.storage;

import com.alvotia.reptilecombat.base.SkApplication;

import java.io.File;

/**
 * Directories on the app's external files dir, each ending in "/". Other apps write there: the
 * DownloadManager (the update apk) and the camera (the avatar photo).
 */
public class StoragePaths {
    public static String downloadDir = SkApplication.instance.getExternalFilesDir(null) + "/download/";
    public static String imageDir = SkApplication.instance.getExternalFilesDir(null) + "/image/";

    static {
        // Runs once at class load, after both fields are set, because static initialisers run in
        // textual order.
        new File(downloadDir).mkdirs();
        new File(imageDir).mkdirs();
    }
}
