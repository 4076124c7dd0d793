/*
 * Boots the app from LoadingActivity into HomeActivity, opens the skin shop and its share panel,
 * and checks the panel against the local test server. Sharing before the share info has loaded
 * fails with a toast. Once the invite link arrives, the test checks the reward counts, the copy
 * button's clipboard text and the system share chooser. It also checks that the panel can be
 * closed and opened again.
 */
package com.alvotia.reptilecombat.module.home.share;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import com.alvotia.reptilecombat.R;
import com.alvotia.reptilecombat.TestSupport;
import com.alvotia.reptilecombat.activity.HomeActivity;
import com.alvotia.reptilecombat.activity.LoadingActivity;
import com.alvotia.reptilecombat.base.SkApplication;
import com.alvotia.reptilecombat.module.home.skin.SkinView;

import app.login.store.UserPrefs;
import app.userdata.ShareInfoManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.GameApiServer;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ShareGainCoinViewTest {
    static final GameApiServer server = TestSupport.server;

    @Test
    public void showsLinkCopiesAndShares() {
        // Points UserPrefs at the app's login_user preferences and drops the ShareInfoManager
        // singleton, so share info is fetched afresh instead of reusing state from another test.
        UserPrefs.prefs = SkApplication.instance.getSharedPreferences("login_user", Context.MODE_PRIVATE);
        ShareInfoManager.instance = null;
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        // One-element array so the lambda can store the intent LoadingActivity starts when it is
        // done.
        Intent[] next = new Intent[1];
        TestSupport.waitUntil(() -> (next[0] = Shadows.shadowOf(loading).getNextStartedActivity()) != null);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next[0]).setup().get();
        home.findViewById(R.id.button_skin).performClick();
        SkinView shop = (SkinView) home.panelContainer.getChildAt(0);
        shop.shareButton.performClick();
        ShareGainCoinView share = shop.shareView;
        // Pressed at once, before the link has loaded: the expected result is a failure toast and
        // no share intent.
        share.shareButton.performClick();
        TestSupport.waitUntil(() -> "Failed to get shared information".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(Shadows.shadowOf(home).getNextStartedActivity());

        TestSupport.waitUntil(() -> share.linkText.getText().toString().startsWith("http://snake-game.example/app/?code="));
        assertEquals("0", share.todayRewardText.getText().toString());
        assertEquals("0", share.totalRewardText.getText().toString());
        share.findViewById(R.id.copy_button).performClick();
        TestSupport.waitUntil(() -> "You have copied it to the clipboard".equals(ShadowToast.getTextOfLatestToast()));
        ClipboardManager clipboard = (ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text is a fixed line plus the base address, without the personal code shown
        // in linkText.
        assertEquals("Reptile Combat: grow the longest snake!http://snake-game.example/app/",
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        share.shareButton.performClick();
        Intent chooser = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the ACTION_SEND intent in EXTRA_INTENT, and that intent's text must be
        // the shown invite link.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(share.linkText.getText().toString(), send.getStringExtra(Intent.EXTRA_TEXT));

        // Closing hides the dialog; the shop button must be able to show it again afterwards.
        share.closeButton.performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        shop.shareButton.performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
