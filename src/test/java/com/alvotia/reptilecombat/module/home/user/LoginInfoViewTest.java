/*
 * Tests nickname, age and gender editing in the logged-in user panel, against the local server.
 * open shows the user panel with login type 2 so the login-info part is visible. done types into a
 * field and sends the keyboard Done action, which submits it, and toast waits for a message.
 * fromServer fetches the user again through relogin, so saved values can be checked on the server.
 * editNickname presses the edit button and returns the title of any dialog it opens, or null when
 * none opens.
 */
package com.alvotia.reptilecombat.module.home.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.alvotia.reptilecombat.R;
import com.alvotia.reptilecombat.TestSupport;
import com.alvotia.reptilecombat.activity.HomeActivity;
import com.alvotia.reptilecombat.activity.HomeActivityTest;
import com.alvotia.reptilecombat.module.login.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.adapter.listeners.NetUtils;
import app.login.store.UserPrefs;
import server.GameApiServer;

@RunWith(RobolectricTestRunner.class)
public class LoginInfoViewTest {
    static final GameApiServer server = TestSupport.server;

    static LoginInfoView open() {
        HomeActivity a = HomeActivityTest.home();
        // Set before the user button is clicked, so the panel opens in its logged-in form.
        UserPrefs.prefs.edit().putInt("login_type", 2).commit();
        a.findViewById(R.id.button_userinfo).performClick();
        LoginInfoView v = ((UserInfoView) a.panelContainer.getChildAt(0)).loginInfoView;
        assertEquals(View.VISIBLE, v.getVisibility());
        return v;
    }

    static void done(TextView field, String text) {
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    static void toast(String text) {
        TestSupport.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static UserInfo fromServer() {
        UserInfo[] got = {null};
        // The callback may run later, so a one-element array holds the result and the helper waits
        // for it.
        NetUtils.relogin(info -> got[0] = info);
        TestSupport.waitUntil(() -> got[0] != null);
        return got[0];
    }

    static String editNickname(LoginInfoView v) {
        // Resetting first means a null latest dialog proves the button opened none.
        ShadowDialog.reset();
        v.editNicknameButton.performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null ? null : ((TextView) d.findViewById(R.id.dialog_title)).getText().toString();
    }

    @Test
    public void nicknameEmptyOrBannedIsRefusedAndAGoodOneSaved() {
        LoginInfoView v = open();
        String old = UserPrefs.loadUserInfo().nickname;
        // Whitespace only counts as empty.
        done(v.nicknameEdit, "  ");
        toast("Nickname should be filled");
        done(v.nicknameEdit, "bigidiot");
        toast("Nickname contains sensitive words");
        assertEquals(old, UserPrefs.loadUserInfo().nickname);
        // Surrounding spaces are trimmed before saving, both locally and on the server.
        done(v.nicknameEdit, " Viper ");
        toast("Update Success");
        assertEquals("Viper", UserPrefs.loadUserInfo().nickname);
        assertEquals("Viper", v.nicknameText.getText().toString());
        assertEquals("Viper", fromServer().nickname);
        // A nickname just changed cannot be changed again for 30 days.
        assertEquals("Please wait 30 day(s) to modify the nickname", editNickname(v));
    }

    @Test
    public void nicknameCanBeEditedThirtyDaysAfterTheLastChange() {
        LoginInfoView v = open();
        long now = System.currentTimeMillis() / 1000;
        // Ten days ago leaves 20 of the 30.
        UserPrefs.prefs.edit().putLong("nickname_update_time", now - 10 * 86400).commit();
        assertEquals("Please wait 20 day(s) to modify the nickname", editNickname(v));
        // 29 days and 86000 s is 400 s short of 30 days, yet it shows 1 day, so a partial day
        // counts as a whole one.
        UserPrefs.prefs.edit().putLong("nickname_update_time", now - 29 * 86400 - 86000).commit();
        assertEquals("Please wait 1 day(s) to modify the nickname", editNickname(v));
        // At exactly 30 days no waiting dialog opens, and the field gets focus for editing.
        UserPrefs.prefs.edit().putLong("nickname_update_time", now - 30 * 86400).commit();
        assertNull(editNickname(v));
        assertTrue(v.nicknameEdit.isFocused());
    }

    @Test
    public void ageAndGender() {
        LoginInfoView v = open();
        // The female icon is expected to give gender 2, checked locally and on the server below.
        v.femaleIcon.performClick();
        // A non-numeric age is refused with a toast and nothing is saved.
        done(v.ageEdit, "abc");
        toast("Please enter the correct age");
        done(v.ageEdit, "25");
        toast("Update Success");
        assertEquals(25, UserPrefs.loadUserInfo().age);
        assertEquals(2, UserPrefs.loadUserInfo().gender);
        UserInfo s = fromServer();
        assertEquals(25, s.age);
        assertEquals(2, s.gender);
    }
}
