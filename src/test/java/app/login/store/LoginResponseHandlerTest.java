/*
 * Covers login at startup, logout from the settings dialog, and how LoginResponseHandler merges
 * the server's user fields into the stored ones. User prefs are cleared before each test, so every
 * test starts as a fresh install. The startup and logout tests wait on the test server's
 * asynchronous replies. The merge test calls the handler directly with built response bodies.
 */
package app.login.store;

import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.TextView;

import com.alvotia.reptilecombat.R;
import com.alvotia.reptilecombat.TestSupport;
import com.alvotia.reptilecombat.activity.HomeActivity;
import com.alvotia.reptilecombat.activity.LoadingActivity;
import com.alvotia.reptilecombat.module.login.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;

import server.GameApiServer;

@RunWith(RobolectricTestRunner.class)
public class LoginResponseHandlerTest {
    static final GameApiServer server = TestSupport.server;

    @Before
    public void freshUser() {
        UserPrefs.prefs.edit().clear().commit();
    }

    @Test
    public void reloginAtStartSavesTheServersUser() {
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        TestSupport.waitUntil(() -> Shadows.shadowOf(loading).getNextStartedActivity() != null);
        String uid = UserPrefs.getUid();
        // The expected nickname is "User" followed by floorMod of the uid's hash over 999999, plus
        // one, so it runs from User1 to User999999; floorMod keeps a negative hashCode from giving
        // a negative number.
        assertEquals("User" + (Math.floorMod(uid.hashCode(), 999999) + 1), UserPrefs.loadUserInfo().nickname);
        // The session id saved from the server is 32 characters long.
        assertEquals(32, UserPrefs.prefs.getString("sid", "").length());
    }

    @Test
    public void logoutInSettingsLogsInAgainAsVisitor() {
        // Login type 2 makes the settings dialog offer Logout; after logout the type is 1, the
        // visitor login.
        UserPrefs.prefs.edit().putInt("login_type", 2).commit();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.button_settings).performClick();
        TextView login = ShadowDialog.getLatestDialog().findViewById(R.id.login_button);
        assertEquals("Logout", login.getText().toString());
        login.performClick();
        // Logout logs in again as a visitor in the background, so the test waits for the button
        // text to change.
        TestSupport.waitUntil(() -> "Please log in".contentEquals(login.getText()));
        assertEquals(1, UserPrefs.getLoginType());
        assertFalse(UserPrefs.prefs.getString("sid", "").isEmpty());
    }

    @Test
    public void serverKeysOverlayLocalOnesAndFailureGivesLocalInfo() {
        // Local values are stored first to show which ones survive: coin is absent from the server
        // data and stays 77, while nickname and age are overwritten, age even with 0.
        UserPrefs.prefs.edit().putInt("coin", 77).putString("nickname", "Local").putInt("age", 9).commit();
        UserInfo[] got = new UserInfo[1];
        LoginResponseHandler handler = new LoginResponseHandler(info -> got[0] = info);
        handler.onSuccess(200, null, "{\"code\":200,\"data\":{\"sid\":\"s1\",\"nickname\":\"Remote\",\"age\":0}}".getBytes(StandardCharsets.UTF_8));
        UserInfo saved = UserPrefs.loadUserInfo();
        assertEquals("Remote", saved.nickname);
        assertEquals(0, saved.age);
        assertEquals(77, saved.coin);
        assertEquals("s1", got[0].sid);
        // A non-200 code gives the callback the locally stored user, whose nickname is now Remote
        // after the save above.
        handler.onSuccess(200, null, "{\"code\":300,\"message\":\"no\"}".getBytes(StandardCharsets.UTF_8));
        assertEquals("Remote", got[0].nickname);
        // A transport failure with a null callback must not throw.
        new LoginResponseHandler(null).onFailure(0, null, null, new Exception());
    }
}
