/*
 * Walks the avatar change from the home screen: user info, avatar, the photo button, then
 * "gallery" in the choice dialog. The gallery and crop requests are then answered with Robolectric
 * activity results. The gallery answer is a content URI whose cursor maps the _data column to a
 * real JPEG written in the cache dir, so the app can resolve a file path. The test waits until the
 * stored avatar URL contains /files/, downloads it from the server and checks that it matches
 * PhotoPicker.tempHeadPath byte for byte.
 */
package app.upload;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.alvotia.reptilecombat.R;
import com.alvotia.reptilecombat.TestSupport;
import com.alvotia.reptilecombat.activity.HomeActivity;
import com.qiniu.android.collect.Config;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import app.login.store.UserPrefs;
import app.photo.PhotoPicker;
import server.GameApiServer;

@RunWith(RobolectricTestRunner.class)
public class AvatarUploadHandlerTest {
    static final GameApiServer server = TestSupport.server;

    @Before
    public void freshUser() {
        // commit rather than apply, so the cleared prefs are written before HomeActivity reads
        // them and the test starts with no stored avatar.
        UserPrefs.prefs.edit().clear().commit();
    }

    @Test
    public void galleryPhotoIsClippedUploadedAndBecomesTheAvatar() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.button_userinfo).performClick();
        home.findViewById(R.id.visitor_avatar).performClick();
        // The avatar modify view appears after looper work, so the test pumps until the field is
        // set.
        TestSupport.waitUntil(() -> home.avatarModifyView != null);
        home.avatarModifyView.photoButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.choice_gallery).performClick();
        ShadowActivity shadow = Shadows.shadowOf(home);
        // The popped request is handed back unchanged to receiveResult, so the result is matched
        // to the request code the activity used.
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        File photo = new File(home.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 40×30 bitmap compressed to JPEG gives the app a real, decodable image file.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Uri uri = Uri.parse("content://gallery.test/images/5");
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(Arrays.asList("_data"));
        cursor.setResults(new Object[][]{{photo.getPath()}});
        // Registers the cursor for this URI, so the app's query through the content resolver finds
        // the photo path in _data.
        Shadows.shadowOf(home.getContentResolver()).setCursor(uri, cursor);
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        Intent clip = shadow.getNextStartedActivityForResult().intent;
        // The crop result echoes the image_path that the clip request carried, as if the crop had
        // written its output there.
        shadow.receiveResult(clip, Activity.RESULT_OK, new Intent().putExtra("image_path", clip.getStringExtra("image_path")));
        TestSupport.waitUntil(() -> UserPrefs.getAvatar().contains("/files/"));
        try (InputStream in = new URL(UserPrefs.getAvatar()).openStream()) {
            assertArrayEquals(Files.readAllBytes(new File(PhotoPicker.tempHeadPath).toPath()), in.readAllBytes());
        }
        assertFalse(Config.isUpload);
    }
}
