/*
 * Drives the home screen under Robolectric against the shared local game server from TestSupport.
 * Each test starts with home(), which clears both preference stores, runs LoadingActivity until it
 * finishes and opens HomeActivity with the intent it started. Two helpers click a button and
 * report what it opened: gameTypeStartedBy gives the game type of a started GameActivity, and
 * dialogContent gives the first child of the newest dialog's content. The tests check what home
 * displays, which panel or dialog each button opens, the order in which back closes panels, and
 * the coin reward paid after a rewarded video.
 */
package com.alvotia.reptilecombat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.alvotia.reptilecombat.R;
import com.alvotia.reptilecombat.TestSupport;
import com.alvotia.reptilecombat.module.home.activityplanning.ActivityPlanningView;
import com.alvotia.reptilecombat.module.home.mail.MailView;
import com.alvotia.reptilecombat.module.home.setting.SettingsView;
import com.alvotia.reptilecombat.module.home.skin.SkinView;
import com.alvotia.reptilecombat.module.home.user.UserInfoView;
import com.alvotia.reptilecombat.ui.RankView;
import com.alvotia.reptilecombat.ui.RuleView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.game.core.data.util.filter.SensitiveWordFilter;
import app.login.store.UserPrefs;
import app.prefs.SnakePrefs;
import server.GameApiServer;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    /**
     * Reading TestSupport.server when this class loads initializes TestSupport before the first
     * test runs; the field is not read anywhere else in this class.
     */
    static final GameApiServer server = TestSupport.server;

    /** A fresh install (the stores are static, so they outlive a test) loaded up to home. */
    public static HomeActivity home() {
        // The stores are cleared with commit(), which writes synchronously, so LoadingActivity
        // below already sees an empty install.
        UserPrefs.prefs.edit().clear().commit();
        SnakePrefs.getInstance().prefs.edit().clear().commit();
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        TestSupport.waitUntil(loading::isFinishing);
        // getNextStartedActivity removes the intent from the shadow's queue, so this intent can be
        // read only once; passing it on gives HomeActivity whatever extras LoadingActivity put on
        // it.
        Intent next = Shadows.shadowOf(loading).getNextStartedActivity();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        // Tests start only once the sensitive-word filter exists and holds a non-empty word list,
        // because it is filled asynchronously after home opens.
        TestSupport.waitUntil(() -> SensitiveWordFilter.instance != null && !SensitiveWordFilter.instance.words.isEmpty());
        return home;
    }

    /**
     * Clicks the button, then drains every started intent and skips any that do not target
     * GameActivity. The first GameActivity intent is built into a real activity, and that
     * activity's gameType is returned; -1 means no GameActivity was started.
     */
    static int gameTypeStartedBy(HomeActivity a, int button) {
        a.findViewById(button).performClick();
        for (Intent i; (i = Shadows.shadowOf(a).getNextStartedActivity()) != null; ) {
            if (i.getComponent().getClassName().equals(GameActivity.class.getName())) {
                return Robolectric.buildActivity(GameActivity.class, i).setup().get().snakeSurfaceView.gameType;
            }
        }
        return -1;
    }

    public static View dialogContent(int button, HomeActivity a) {
        a.findViewById(button).performClick();
        // The click must show a dialog that has an R.id.dialog_content container, or the cast or
        // the getChildAt call fails; the first child of that container is the panel view.
        return ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content)).getChildAt(0);
    }

    @Test
    public void homeShowsNicknameCoinsAndAvatar() {
        HomeActivity a = home();
        assertEquals(UserPrefs.loadUserInfo().nickname, a.homeView.nicknameText.getText().toString());
        assertEquals("" + UserPrefs.loadUserInfo().coin, a.coinsTextView.getText().toString());
        TestSupport.waitUntil(() -> a.homeView.avatarView.getDrawable() != null);
    }

    @Test
    public void eachButtonOpensItsScreen() {
        HomeActivity a = home();
        // The timed button is expected to start game type 2 and the endless button game type 1.
        assertEquals(2, gameTypeStartedBy(a, R.id.button_timed_game));
        assertEquals(1, gameTypeStartedBy(a, R.id.button_endless_game));
        int[] ids = {R.id.button_skin, R.id.button_rank, R.id.button_rule, R.id.button_userinfo, R.id.button_mail};
        Class<?>[] panels = {SkinView.class, RankView.class, RuleView.class, UserInfoView.class, MailView.class};
        // The panels are never closed inside this loop, so each click stacks a new view, and the
        // i-th button's panel is expected at child index i.
        for (int i = 0; i < ids.length; i++) {
            a.findViewById(ids[i]).performClick();
            assertTrue(panels[i].isInstance(a.panelContainer.getChildAt(i)));
        }
        assertTrue(dialogContent(R.id.button_settings, a) instanceof SettingsView);
        ActivityPlanningView v = (ActivityPlanningView) dialogContent(R.id.button_activity, a);
        // The title arrives from the server after the dialog opens, so it is polled rather than
        // asserted at once.
        TestSupport.waitUntil(() -> "Daily coins".equals(v.titleText.getText().toString()));
    }

    @Test
    public void backClosesTheTopPanelBeforeLeaving() {
        HomeActivity a = home();
        a.findViewById(R.id.button_skin).performClick();
        a.findViewById(R.id.button_rule).performClick();
        // The first back press removes only the top panel (rule) and leaves skin alone at index 0;
        // the activity finishes only on the press after the container is empty.
        a.onBackPressed();
        assertTrue(a.panelContainer.getChildAt(0) instanceof SkinView);
        assertEquals(1, a.panelContainer.getChildCount());
        a.onBackPressed();
        assertEquals(0, a.panelContainer.getChildCount());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void rewardedVideoGivesTwentyCoins() {
        HomeActivity a = home();
        a.findViewById(R.id.button_skin).performClick();
        SkinView skins = (SkinView) a.panelContainer.getChildAt(0);
        // The rewarded ad loads asynchronously, and a grant can only happen once it is loaded.
        TestSupport.waitUntil(() -> HomeActivity.rewardedAd.isLoaded());
        for (int round = 1; round <= 2; round++) {
            // Clicks the grid item at position 4, then the second button of the dialog that click
            // shows, which starts the rewarded video.
            skins.gridView.getAdapter().getView(4, null, skins.gridView).performClick();
            Dialog d = ShadowDialog.getLatestDialog();
            d.findViewById(R.id.dialog_button2).performClick();
            // The fresh install starts with 30 coins and each round adds 20, so the balance is 50
            // after round 1 and 70 after round 2.
            String coins = "" + (30 + 20 * round);
            TestSupport.waitUntil(() -> coins.equals(a.coinsTextView.getText().toString()));
            assertEquals("You have got 20 Coins!", ShadowToast.getTextOfLatestToast());
            // rewardGranted is reset after every grant, so the second round has to earn its own
            // reward.
            assertFalse(a.rewardGranted);
            // A new ad must finish loading before the next round can show it.
            TestSupport.waitUntil(() -> HomeActivity.rewardedAd.isLoaded());
        }
    }
}
