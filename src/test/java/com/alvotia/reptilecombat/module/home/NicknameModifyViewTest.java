/*
 * Walks a visitor through renaming from the user-info panel. Tapping the nickname stacks
 * NicknameModifyView at panel index 1, and the submit button refuses empty or sensitive input with
 * a message in notionText. A valid name closes the view, is saved in UserPrefs and appears on both
 * the user panel and home.
 */
package com.alvotia.reptilecombat.module.home;

import static org.junit.Assert.assertEquals;

import com.alvotia.reptilecombat.R;
import com.alvotia.reptilecombat.TestSupport;
import com.alvotia.reptilecombat.activity.HomeActivity;
import com.alvotia.reptilecombat.activity.HomeActivityTest;
import com.alvotia.reptilecombat.module.home.user.UserInfoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.login.store.UserPrefs;
import server.GameApiServer;

@RunWith(RobolectricTestRunner.class)
public class NicknameModifyViewTest {
    static final GameApiServer server = TestSupport.server;

    @Test
    public void visitorRenamesThroughTheNicknameView() {
        HomeActivity a = HomeActivityTest.home();
        a.findViewById(R.id.button_userinfo).performClick();
        UserInfoView info = (UserInfoView) a.panelContainer.getChildAt(0);
        info.visitorInfoView.nicknameText.performClick();
        TestSupport.waitUntil(() -> a.nicknameModifyView != null);
        NicknameModifyView v = a.nicknameModifyView;
        // The rename view is stacked on top of the user panel, not shown in place of it.
        assertEquals(v, a.panelContainer.getChildAt(1));
        v.submitButton.performClick();
        assertEquals("Nickname should be filled", v.notionText.getText().toString());
        // This input must be in the word list that home() waited for, or it would not be refused.
        v.nickField.setText("hacker");
        v.submitButton.performClick();
        assertEquals("There are sensitive words in the nickname, please reset", v.notionText.getText().toString());
        v.nickField.setText("Cobra");
        v.submitButton.performClick();
        // A successful rename clears nicknameModifyView and leaves only the user panel open.
        TestSupport.waitUntil(() -> a.nicknameModifyView == null);
        assertEquals(1, a.panelContainer.getChildCount());
        assertEquals("Cobra", UserPrefs.loadUserInfo().nickname);
        assertEquals("Cobra", info.visitorInfoView.nicknameText.getText().toString());
        assertEquals("Cobra", a.homeView.nicknameText.getText().toString());
    }
}
