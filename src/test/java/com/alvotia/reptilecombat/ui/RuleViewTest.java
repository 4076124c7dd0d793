/*
 * Opens the rules panel from the home screen and checks its pager of three images. The first page
 * is shown at first, and jumping to the third shows the third image. The close button removes the
 * panel.
 */
package com.alvotia.reptilecombat.ui;

import android.content.Intent;

import com.alvotia.reptilecombat.R;
import com.alvotia.reptilecombat.TestSupport;
import com.alvotia.reptilecombat.activity.HomeActivity;
import com.alvotia.reptilecombat.activity.LoadingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import server.GameApiServer;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class RuleViewTest {
    static final GameApiServer server = TestSupport.server;

    @Test
    public void pagesThroughThreeRulesAndCloses() {
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        Intent[] next = new Intent[1];
        TestSupport.waitUntil(() -> (next[0] = Shadows.shadowOf(loading).getNextStartedActivity()) != null);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next[0]).setup().get();
        home.findViewById(R.id.button_rule).performClick();
        RuleView rules = (RuleView) home.panelContainer.getChildAt(0);
        // Gives the pager time to create its first page before its children are read.
        TestSupport.settle(200);
        assertEquals(3, rules.pager.getAdapter().getCount());
        assertSame(rules.pages.get(0), rules.pager.getChildAt(0));
        rules.pager.setCurrentItem(2);
        TestSupport.settle(500);
        assertEquals(2, rules.pager.getCurrentItem());
        // After the jump, the third page is the pager's last child and holds rule_img_c.
        assertSame(rules.pages.get(2), rules.pager.getChildAt(rules.pager.getChildCount() - 1));
        assertEquals(R.drawable.rule_img_c, Shadows.shadowOf(rules.pages.get(2).getDrawable()).getCreatedFromResId());
        rules.closeButton.performClick();
        assertEquals(0, home.panelContainer.getChildCount());
    }
}
