/*
 * Follows the avatar change flow that starts from the user-info panel, for three sources: a
 * preset, a camera photo and a gallery picture. open() goes to home, opens the user panel, taps
 * the avatar and waits for the modify view and the visible mask. pick taps the photo button and
 * one choice in the dialog that follows, then returns the activity-for-result that choice started.
 * The photo tests pass results back with ShadowActivity.receiveResult, chaining from the picker to
 * ClipActivity and back. committedAndShown checks the shared end state: dialog closed, avatar
 * saved, mask hidden, home avatar redrawn, and the same URL sent on a relogin.
 */
package com.alvotia.reptilecombat.module.home;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;

import com.alvotia.reptilecombat.R;
import com.alvotia.reptilecombat.TestSupport;
import com.alvotia.reptilecombat.activity.HomeActivity;
import com.alvotia.reptilecombat.activity.HomeActivityTest;
import com.alvotia.reptilecombat.helper.clip.ClipActivity;
import com.alvotia.reptilecombat.module.home.user.UserInfoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import app.adapter.listeners.NetUtils;
import app.login.store.UserPrefs;
import app.photo.BitmapUtils;
import app.photo.PhotoPicker;
import server.GameApiServer;

@RunWith(RobolectricTestRunner.class)
public class AvatarModifyViewTest {
    static final GameApiServer server = TestSupport.server;
    HomeActivity a;

    AvatarModifyView open() {
        a = HomeActivityTest.home();
        a.findViewById(R.id.button_userinfo).performClick();
        ((UserInfoView) a.panelContainer.getChildAt(0)).visitorInfoView.avatarView.performClick();
        // The modify view is created asynchronously after the tap.
        TestSupport.waitUntil(() -> a.avatarModifyView != null);
        assertEquals(View.VISIBLE, a.maskView.getVisibility());
        return a.avatarModifyView;
    }

    IntentForResult pick(AvatarModifyView v, int choice) {
        v.photoButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(choice).performClick();
        return Shadows.shadowOf(a).getNextStartedActivityForResult();
    }

    void committedAndShown(String url, Dialog dialog, Drawable before) {
        TestSupport.waitUntil(() -> !dialog.isShowing());
        assertEquals(url, UserPrefs.getAvatar());
        assertEquals(View.GONE, a.maskView.getVisibility());
        // The drawable must be non-null and a different object from the one captured before, which
        // shows the home avatar was replaced.
        TestSupport.waitUntil(() -> a.homeView.avatarView.getDrawable() != null && a.homeView.avatarView.getDrawable() != before);
        // A one-slot array lets the relogin callback record the avatar it sent.
        String[] sent = {null};
        NetUtils.relogin(info -> sent[0] = info.avatar);
        TestSupport.waitUntil(() -> url.equals(sent[0]));
    }

    @Test
    public void presetPickIsSentSavedAndShown() {
        AvatarModifyView v = open();
        Dialog d = ShadowDialog.getLatestDialog();
        // The list gets an exact 800 by 800 measure and layout, because view holders do not exist
        // until layout has run.
        v.avatarList.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        v.avatarList.layout(0, 0, 800, 800);
        // The row at position 3 is expected to commit the skinb_4 asset URL checked below.
        v.avatarList.findViewHolderForAdapterPosition(3).itemView.performClick();
        Drawable before = a.homeView.avatarView.getDrawable();
        v.confirmButton.performClick();
        committedAndShown("file:///android_asset/configImgs/skinb_4_head_user.png", d, before);
    }

    @Test
    public void photoIsClippedUploadedAndSaved() {
        AvatarModifyView v = open();
        Dialog d = ShadowDialog.getLatestDialog();
        IntentForResult camera = pick(v, R.id.choice_camera);
        // The choices use request code 100 for the camera and 101 for the gallery, and the clip
        // step uses 102.
        assertEquals(100, camera.requestCode);
        // No camera runs, so the test writes a 300x200 image to tempHeadPath as if a photo had
        // been taken.
        BitmapUtils.saveJpeg(Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888), new File(PhotoPicker.tempHeadPath));
        ShadowActivity sa = Shadows.shadowOf(a);
        sa.receiveResult(camera.intent, Activity.RESULT_OK, null);
        IntentForResult clip = sa.getNextStartedActivityForResult();
        assertEquals(102, clip.requestCode);
        ShadowActivity sc = Shadows.shadowOf(Robolectric.buildActivity(ClipActivity.class, clip.intent).setup().get());
        Bitmap clipped = BitmapFactory.decodeFile(clip.intent.getStringExtra("image_path"));
        // The 300x200 source is expected to be clipped to a 200x200 square, 200 being its shorter
        // side.
        assertEquals(200, clipped.getWidth());
        assertEquals(200, clipped.getHeight());
        Drawable before = a.homeView.avatarView.getDrawable();
        // Hands ClipActivity's result back to home, which triggers the upload to the local server.
        sa.receiveResult(clip.intent, sc.getResultCode(), sc.getResultIntent());
        // The saved avatar becomes a /files/ URL on the local test server once the upload
        // finishes.
        TestSupport.waitUntil(() -> UserPrefs.getAvatar().startsWith("http://127.0.0.1:" + server.getPort() + "/files/"));
        committedAndShown(UserPrefs.getAvatar(), d, before);
    }

    @Test
    public void galleryPictureIsCopiedBeforeItIsClipped() throws Exception {
        AvatarModifyView v = open();
        IntentForResult gallery = pick(v, R.id.choice_gallery);
        assertEquals(101, gallery.requestCode);
        File picture = new File(a.getFilesDir(), "gallery.jpg");
        BitmapUtils.saveJpeg(Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888), picture);
        byte[] original = Files.readAllBytes(picture.toPath());
        Uri uri = Uri.parse("content://com.android.gallery3d.provider/picasa/item/7");
        // The fake cursor answers every column with the picture's path, so the content URI
        // resolves to that file.
        Shadows.shadowOf(a.getContentResolver()).setCursor(uri, new BaseCursor() {
            public boolean moveToFirst() { return true; }
            public int getColumnIndexOrThrow(String column) { return 0; }
            public String getString(int index) { return picture.getPath(); }
            public void close() { }
        });
        // tempHeadPath is deleted first, so a file found there later cannot be left over from an
        // earlier test.
        new File(PhotoPicker.tempHeadPath).delete();
        Shadows.shadowOf(a).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(uri));
        IntentForResult clip = Shadows.shadowOf(a).getNextStartedActivityForResult();
        assertEquals(102, clip.requestCode);
        // The clip step must read the copy at tempHeadPath rather than the gallery file.
        assertEquals(PhotoPicker.tempHeadPath, clip.intent.getStringExtra("image_path"));
        // The gallery file's bytes must stay unchanged after the copy.
        assertArrayEquals(original, Files.readAllBytes(picture.toPath()));
    }
}
