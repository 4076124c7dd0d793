/*
 * Drives the nickname dialog from the home screen to check that ban words fetched from the server
 * refuse a nickname. The filter singleton is cleared first so the words load afresh. The first
 * submit starts that load, and the test waits until a notice text has appeared and the word list
 * is filled. Only then does a second submit of the same name show the refusal text.
 */
package app.game.core.data.util.filter;

import static org.junit.Assert.*;

import com.alvotia.reptilecombat.R;
import com.alvotia.reptilecombat.TestSupport;
import com.alvotia.reptilecombat.activity.HomeActivity;
import com.alvotia.reptilecombat.module.home.NicknameModifyView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.GameApiServer;

@RunWith(RobolectricTestRunner.class)
public class SensitiveWordFilterTest {
    static final GameApiServer server = TestSupport.server;

    @Test
    public void banWordsFromTheServerRefuseANickname() {
        SensitiveWordFilter.instance = null;
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.button_userinfo).performClick();
        home.findViewById(R.id.visitor_nickame).performClick();
        TestSupport.waitUntil(() -> home.nicknameModifyView != null);
        NicknameModifyView view = home.nicknameModifyView;
        view.nickField.setText("Zerohack");
        view.submitButton.performClick();
        // Waiting on both conditions covers the word list arriving asynchronously, so the second
        // submit is checked against a filled list.
        TestSupport.waitUntil(() -> view.notionText.length() > 0 && !SensitiveWordFilter.instance.words.isEmpty());
        view.nickField.setText("Zerohack");
        view.submitButton.performClick();
        assertEquals("There are sensitive words in the nickname, please reset", view.notionText.getText().toString());
        // A shorter part of the refused name is still allowed.
        assertTrue(SensitiveWordFilter.getInstance().isAllowed("Zero"));
    }
}
