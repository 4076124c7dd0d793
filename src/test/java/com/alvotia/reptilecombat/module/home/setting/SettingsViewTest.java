/*
 * Drives the home screen's settings dialog under Robolectric and checks that its choices reach the
 * rest of the game. The first test flips the background-music, sound and right-hand-mode switches,
 * closes the dialog and starts a timed game. It then reads the stored preference, the roulette
 * position and the sound pool. The second test goes from the login button to the user panel, and
 * through logout back to visitor state. Settings live in SnakePrefs, which is wiped after every
 * test, so each test starts from defaults.
 */
package com.alvotia.reptilecombat.module.home.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.alvotia.reptilecombat.R;
import com.alvotia.reptilecombat.TestSupport;
import com.alvotia.reptilecombat.activity.GameActivity;
import com.alvotia.reptilecombat.activity.HomeActivity;
import com.alvotia.reptilecombat.activity.HomeActivityTest;
import com.alvotia.reptilecombat.module.game.RouletteView;
import com.alvotia.reptilecombat.module.home.user.UserInfoView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import app.dialog2.LoadingDialog;
import app.info.SoundManager;
import app.login.store.UserPrefs;
import app.prefs.SnakePrefs;
import server.GameApiServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsViewTest {
    /**
     * Reading TestSupport.server here makes TestSupport's static initialization run when this
     * class loads, before any test; the field is not read elsewhere in this file.
     */
    static final GameApiServer server = TestSupport.server;

    @After
    public void defaultSettings() {
        // commit writes synchronously, so the next test sees default settings at once.
        SnakePrefs.getInstance().prefs.edit().clear().commit();
    }

    @Test
    public void switchesAreStoredAndReadByTheGame() {
        HomeActivity a = HomeActivityTest.home();
        SettingsView s = (SettingsView) HomeActivityTest.dialogContent(R.id.button_settings, a);
        // Taken right after opening, so the closing check below targets the settings dialog and
        // not a later one.
        Dialog d = ShadowDialog.getLatestDialog();
        s.bgSoundToggle.performClick();
        s.soundToggle.performClick();
        s.rightModeToggle.performClick();
        s.backButton.performClick();
        assertFalse(d.isShowing());
        a.findViewById(R.id.button_timed_game).performClick();
        Intent game = Shadows.shadowOf(a).getNextStartedActivity();
        GameActivity g = Robolectric.buildActivity(GameActivity.class, game).setup().get();
        // With right-hand mode switched on, the roulette is no longer at its default margin
        // offset.
        assertTrue(g.rouletteView.offsetX != RouletteView.margin);
        assertEquals(2, g.snakeSurfaceView.gameType);
        // The default passed is true, so false can only come from the value the background-music
        // switch stored.
        assertFalse(SnakePrefs.getInstance().prefs.getBoolean("game_bg_voc", true));
        // Clearing the record first means only the select sound below is checked; with sound
        // switched off it must not play.
        Shadows.shadowOf(SoundManager.getInstance().soundPool).clearPlayed();
        SoundManager.getInstance().playSelectSound();
        assertFalse(Shadows.shadowOf(SoundManager.getInstance().soundPool).wasResourcePlayed(R.raw.ok_select));
    }

    @Test
    public void settingsLoginOpensUserInfoAndLogoutTurnsVisitor() {
        HomeActivity a = HomeActivityTest.home();
        SettingsView s = (SettingsView) HomeActivityTest.dialogContent(R.id.button_settings, a);
        assertEquals("Please log in", s.loginButton.getText().toString());
        s.loginButton.performClick();
        assertTrue(a.panelContainer.getChildAt(0) instanceof UserInfoView);
        // Marks the user as logged in with login type 2 by writing the preference directly, then
        // reopens the dialog so it reads that state.
        UserPrefs.prefs.edit().putInt("login_type", 2).putString("nickname", "Local").commit();
        s = (SettingsView) HomeActivityTest.dialogContent(R.id.button_settings, a);
        assertEquals("Have logged in QQ", s.statusText.getText().toString());
        // Clicking the button while logged in logs out, and a loading dialog shows while that
        // request runs.
        s.loginButton.performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof LoadingDialog && loading.isShowing());
        SettingsView settings = s;
        TestSupport.waitUntil(() -> "Visitor status".equals(settings.statusText.getText().toString()));
        TestSupport.waitUntil(() -> !loading.isShowing());
        // After logout the home nickname is the visitor one now in UserPrefs, not the local
        // nickname written above.
        assertNotEquals("Local", a.homeView.nicknameText.getText().toString());
        assertEquals(UserPrefs.loadUserInfo().nickname, a.homeView.nicknameText.getText().toString());
        assertEquals(View.VISIBLE, ((UserInfoView) a.panelContainer.getChildAt(0)).visitorInfoView.getVisibility());
    }
}
