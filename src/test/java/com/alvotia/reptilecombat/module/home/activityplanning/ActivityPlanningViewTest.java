/*
 * Tests the daily-coin activity panel opened from home. openHome points UserPrefs at the
 * login_user preferences and goes from LoadingActivity to HomeActivity without clearing any store.
 * openActivity taps the activity button, climbs from the receive button up to its
 * ActivityPlanningView, and waits until activity 1 is bound. receive taps the action button,
 * checks the panel's dialog closed, and returns the title of the dialog that follows. The tests
 * check that a first claim pays 10 coins and a second is refused, and that status 1 and status 3
 * choose the button background while neither click pays anything.
 */
package com.alvotia.reptilecombat.module.home.activityplanning;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alvotia.reptilecombat.R;
import com.alvotia.reptilecombat.TestSupport;
import com.alvotia.reptilecombat.activity.HomeActivity;
import com.alvotia.reptilecombat.activity.LoadingActivity;
import com.alvotia.reptilecombat.base.SkApplication;

import app.dialog.DialogUtils;
import app.login.store.UserPrefs;
import app.net.handler.ActivityHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import server.GameApiServer;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ActivityPlanningViewTest {
    static final GameApiServer server = TestSupport.server;
    HomeActivity home;

    @Before
    public void openHome() {
        // UserPrefs.prefs is a static field, so it is pointed back at the login_user file before
        // every test.
        UserPrefs.prefs = SkApplication.instance.getSharedPreferences("login_user", Context.MODE_PRIVATE);
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        Intent[] next = new Intent[1];
        // The array keeps the intent the wait condition pulled, because getNextStartedActivity
        // removes it from the queue and a second call would return null.
        TestSupport.waitUntil(() -> (next[0] = Shadows.shadowOf(loading).getNextStartedActivity()) != null);
        home = Robolectric.buildActivity(HomeActivity.class, next[0]).setup().get();
    }

    ActivityPlanningView openActivity() {
        home.findViewById(R.id.button_activity).performClick();
        // Climbs the parent chain from the receive button until it reaches an
        // ActivityPlanningView; there is no null check, so the button must sit inside one.
        View view = ShadowDialog.getLatestDialog().findViewById(R.id.receive_btn);
        while (!(view instanceof ActivityPlanningView)) view = (View) view.getParent();
        ActivityPlanningView activity = (ActivityPlanningView) view;
        // actId changes to 1 only after the server's data is bound.
        TestSupport.waitUntil(() -> activity.actId == 1);
        return activity;
    }

    String receive(ActivityPlanningView activity) {
        Dialog before = ShadowDialog.getLatestDialog();
        activity.actionButton.performClick();
        assertFalse(before.isShowing());
        // Waits for a dialog other than the closed panel that has a dialog_title view, that is,
        // the result dialog.
        TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title) != null);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title)).getText().toString();
    }

    int coins() {
        return UserPrefs.loadUserInfo().coin;
    }

    int background(ActivityPlanningView activity) {
        // Reads the resource id the button background was inflated from, which tells the enabled
        // and disabled looks apart.
        return Shadows.shadowOf(activity.actionButton.getBackground()).getCreatedFromResId();
    }

    @Test
    public void dailyCoinOnceThenRefused() {
        int coins = coins();
        ActivityPlanningView activity = openActivity();
        assertEquals("Daily coins", activity.titleText.getText().toString());
        assertEquals("Receive", activity.actionButton.getText().toString());
        // actionType is 2 before the claim; after the refusal, reopening the panel gives 3.
        assertEquals(2, activity.actionType);
        assertEquals("Received 10 coins", receive(activity));
        assertEquals(coins + 10, coins());

        // The click closed the panel's dialog, so the same view is shown in a dialog again to
        // claim a second time.
        DialogUtils.showView(home, activity, 1, null);
        assertEquals("Sorry, you have collected Coins today, please come back tomorrow!", receive(activity));
        assertEquals(coins + 10, coins());
        assertEquals(3, openActivity().actionType);
    }

    @Test
    public void statusDecidesButtonAndRequest() {
        int coins = coins();
        ActivityPlanningView activity = openActivity();
        assertEquals(R.drawable.activity_planning_bottom_bar_lunch_bg, background(activity));
        // Binding null swaps the cover to failDrawable but keeps the actionType and title from the
        // last good bind.
        activity.bindData(null);
        assertSame(activity.failDrawable, activity.coverImage.getDrawable());
        assertEquals(2, activity.actionType);
        assertEquals("Daily coins", activity.titleText.getText().toString());
        ActivityHandler.ActivityInfo info = new ActivityHandler.ActivityInfo();
        info.id = 1;
        info.title = "Event";
        // The loop runs with status 1, then status 3.
        for (int status = 1; status <= 3; status += 2) {
            info.status = status;
            activity.bindData(info);
            // Status 1 uses the active background and status 3 the disabled one.
            assertEquals(status == 1 ? R.drawable.activity_planning_bottom_bar_lunch_bg : R.drawable.activity_planning_bottom_bar_disable_bg, background(activity));
            Dialog dialog = ShadowDialog.getLatestDialog();
            activity.actionButton.performClick();
            assertFalse(dialog.isShowing());
            // After a second, the latest dialog is still the closed panel and coins are unchanged,
            // so neither click produced a claim.
            TestSupport.settle(1000);
            assertSame(dialog, ShadowDialog.getLatestDialog());
            assertEquals(coins, coins());
            // Shows the panel again for the next pass, since the click closed its dialog.
            DialogUtils.showView(home, activity, 1, null);
        }
    }
}
