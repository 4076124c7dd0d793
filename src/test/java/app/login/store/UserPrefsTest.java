/*
 * Checks the defaults UserPrefs creates on an empty store and that they stay stable across loads,
 * how ensureUid treats given and missing uids, and the once-a-day coin flag. The store is cleared
 * before each test, so every test starts as a fresh install.
 */
package app.login.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.alvotia.reptilecombat.module.login.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserPrefsTest {

    @Before
    public void freshInstall() {
        UserPrefs.prefs.edit().clear().commit();
    }

    @Test
    public void emptyStoreGivesStableUidAndNicknameAndThirtyCoins() {
        UserInfo first = UserPrefs.loadUserInfo();
        UserInfo second = UserPrefs.loadUserInfo();
        // A generated uid starts with "uid-" and is saved, so later loads and getUid return the
        // same value.
        assertTrue(first.uid.startsWith("uid-"));
        assertEquals(first.uid, second.uid);
        assertEquals(first.uid, UserPrefs.getUid());
        // The placeholder nickname must be replaced by a generated one that is then kept.
        assertNotEquals("NotNickName", first.nickname);
        assertEquals(first.nickname, second.nickname);
        assertEquals(30, first.coin);
        // The default avatar is one of the user head images numbered 1 to 14.
        assertTrue(first.avatar.matches("file:///android_asset/configImgs/skinb_([1-9]|1[0-4])_head_user.png"));
        assertTrue(UserPrefs.isVisitor());
        UserPrefs.addCoin(5);
        assertEquals(35, UserPrefs.loadUserInfo().coin);
    }

    @Test
    public void ensureUidKeepsAGivenUidAndReplacesAMissingOne() {
        assertEquals("u7", UserPrefs.ensureUid("u7"));
        assertEquals("u7", UserPrefs.getUid());
        // Null, empty and "-1" all count as a missing uid; each gets a new generated uid, which is
        // stored.
        for (String missing : new String[]{null, "", "-1"}) {
            String made = UserPrefs.ensureUid(missing);
            assertTrue(made.startsWith("uid-"));
            assertEquals(made, UserPrefs.loadUserInfo().uid);
        }
    }

    @Test
    public void dailyCoinIsCollectedOncePerDay() {
        // The first call records the collection and returns false; a second call on the same day
        // returns true.
        assertFalse(UserPrefs.isDailyCoinCollected());
        assertTrue(UserPrefs.isDailyCoinCollected());
        // Moving the stored collection time two days back makes the next call count as a new day.
        UserPrefs.prefs.edit().putLong("Time_CollectedCoin", System.currentTimeMillis() - 86400000L * 2).commit();
        assertFalse(UserPrefs.isDailyCoinCollected());
        assertTrue(UserPrefs.isDailyCoinCollected());
    }
}
