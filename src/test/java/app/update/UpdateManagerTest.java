/*
 * Drives the in-app update flow under Robolectric. Setting up HomeActivity starts
 * UpdateDialogActivity, and its confirm button enqueues a DownloadManager request. The download
 * helper then acts as the download service: it fetches the request's URL from the shared
 * GameApiServer, writes the bytes to the destination and broadcasts completion. The good path must
 * end in an install intent, and the corrupted path must end in a toast with no install. A third
 * test compares FileHasher with the Qiniu Etag.file reference and checks that hashing many times
 * leaks no file descriptors.
 */
package app.update;

import static org.junit.Assert.*;

import android.app.DownloadManager;
import android.content.Intent;
import android.net.Uri;

import com.alvotia.reptilecombat.TestSupport;
import com.alvotia.reptilecombat.activity.HomeActivity;
import com.alvotia.reptilecombat.base.SkApplication;
import com.alvotia.reptilecombat.helper.update.UpdateDialogActivity;
import com.qiniu.android.utils.Etag;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Random;

import app.cache.storage.StoragePaths;
import server.GameApiServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {
    static final GameApiServer server = TestSupport.server;

    @Before
    public void freshManager() {
        // Clears the singleton so each test gets a manager with no downloadId or state carried
        // over from an earlier test.
        UpdateManager.instance = null;
        // Deletes any apk an earlier test wrote, so each download writes a fresh file rather than
        // leaving an earlier one in place.
        new File(StoragePaths.downloadDir, "snake.apk").delete();
    }

    /**
     * Building HomeActivity is expected to start the update dialog by itself. The wait pumps the
     * looper until the application records a started activity, checks that it is the dialog, and
     * builds the dialog from that exact intent so it gets its extras.
     */
    UpdateDialogActivity openDialogFromHome() {
        Robolectric.buildActivity(HomeActivity.class).setup();
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda pass the found intent back out, since a lambda may
        // only capture effectively final locals.
        TestSupport.waitUntil(() -> (next[0] = Shadows.shadowOf(SkApplication.instance).getNextStartedActivity()) != null);
        assertEquals(UpdateDialogActivity.class.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(UpdateDialogActivity.class, next[0]).setup().get();
    }

    /** Plays the download service: fetches the enqueued URL into its destination and broadcasts completion. */
    static void download(boolean corrupt) throws Exception {
        // Reads the id the manager stored when confirm enqueued the request, so this must run
        // after the confirm click or no request will match.
        long id = UpdateManager.getInstance().downloadId;
        DownloadManager manager = SkApplication.instance.getSystemService(DownloadManager.class);
        ShadowDownloadManager.ShadowRequest request = Shadows.shadowOf(Shadows.shadowOf(manager).getRequest(id));
        byte[] bytes;
        try (InputStream in = new URL(request.getUri().toString()).openStream()) {
            bytes = in.readAllBytes();
        }
        // Bumping the first byte keeps the length but changes the content hash, so only the
        // checksum check can reject the file.
        if (corrupt) bytes[0]++;
        Files.write(new File(request.getDestination().getPath()).toPath(), bytes);
        // The broadcast carries the same id, which is how the manager matches the completion to
        // its own download.
        SkApplication.instance.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // Gives the manager's receiver and hash check a second of simulated time to finish before
        // the caller asserts.
        TestSupport.settle(1000);
    }

    @Test
    public void offeredUpdateDownloadsChecksAndInstalls() throws Exception {
        UpdateDialogActivity dialog = openDialogFromHome();
        assertEquals("Version 1.1: new skins and a smoother game.", dialog.descText.getText().toString());
        dialog.confirmButton.performClick();
        download(false);
        // getNextStartedActivity pops from the queue; the dialog's intent was already taken in
        // openDialogFromHome, so this is the next start.
        Intent install = Shadows.shadowOf(SkApplication.instance).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(new File(UpdateManager.apkPath)), install.getData());
        assertEquals("立即安装", dialog.confirmButton.getText().toString());
    }

    @Test
    public void corruptDownloadIsRefused() throws Exception {
        UpdateDialogActivity dialog = openDialogFromHome();
        dialog.confirmButton.performClick();
        download(true);
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
        // After a refused download the confirm button is usable again for a retry.
        assertTrue(dialog.confirmButton.isEnabled());
        assertNull(Shadows.shadowOf(SkApplication.instance).getNextStartedActivity());
    }

    @Test
    public void etagMatchesQiniuForEmptyOneAndManyBlocks() throws Exception {
        // A fixed seed makes the data repeatable, and the sizes are 0, a partial block, exactly 4
        // MiB and over two 4 MiB blocks.
        byte[] data = new byte[9 * 1024 * 1024];
        new Random(7).nextBytes(data);
        for (int size : new int[]{0, 1000, 4 * 1024 * 1024, data.length}) {
            File file = File.createTempFile("etag", null);
            Files.write(file.toPath(), java.util.Arrays.copyOf(data, size));
            assertEquals(Etag.file(file), FileHasher.computeFileHash(file));
        }
        File small = File.createTempFile("etag", null);
        // Counts descriptors before hashing one file 200 times. A hasher that kept each stream
        // open would add about 200, so a rise under 100 leaves room for unrelated noise.
        int open = TestSupport.openFiles();
        for (int i = 0; i < 200; i++) {
            FileHasher.computeFileHash(small);
        }
        assertTrue(TestSupport.openFiles() < open + 100);
    }
}
