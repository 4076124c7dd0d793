/*
 * Tests the leaderboard panel against the local server. Scores are posted straight to the server's
 * submit endpoint before the app is booted into HomeActivity and the rank panel is opened. The
 * panel shows four lists, kill or length for game modes 1 and 2, picked by two sort tabs and two
 * mode buttons. It first shows the list cached in the rank.a user file, then replaces it with the
 * server's and writes the cache back. The second test checks tab and mode highlighting and the
 * medals on the top three rows.
 */
package com.alvotia.reptilecombat.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvotia.reptilecombat.R;
import com.alvotia.reptilecombat.TestSupport;
import com.alvotia.reptilecombat.activity.HomeActivity;
import com.alvotia.reptilecombat.activity.LoadingActivity;
import com.alvotia.reptilecombat.base.SkApplication;

import java.net.HttpURLConnection;
import java.net.URL;

import app.adapter.listeners.NetUtils;
import app.login.store.UserPrefs;
import app.userdata.RankManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import server.GameApiServer;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class RankViewTest {
    static final GameApiServer server = TestSupport.server;
    HomeActivity home;

    /**
     * Posts a score directly to the test server, with the uid also used as the display name.
     */
    static void score(String uid, int mode, int kill, int length) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + "/xing/submit_score/index").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("uid=" + uid + "&name=" + uid + "&game_mode=" + mode + "&kill=" + kill + "&length=" + length).getBytes());
        c.getInputStream().readAllBytes();
    }

    RankView open() {
        UserPrefs.prefs = SkApplication.instance.getSharedPreferences("login_user", Context.MODE_PRIVATE);
        // Resets UserPrefs and the RankManager singleton so the rank lists are loaded again for
        // this test.
        RankManager.instance = null;
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        Intent[] next = new Intent[1];
        TestSupport.waitUntil(() -> (next[0] = Shadows.shadowOf(loading).getNextStartedActivity()) != null);
        home = Robolectric.buildActivity(HomeActivity.class, next[0]).setup().get();
        home.findViewById(R.id.button_rank).performClick();
        return (RankView) home.panelContainer.getChildAt(0);
    }

    static String top(RankView rank, View tab) {
        tab.performClick();
        TestSupport.settle(200);
        // Clicks a tab, waits 200 ms for the list to refresh, then reads the name in the first
        // row.
        return ((TextView) rank.listView.getChildAt(0).findViewById(R.id.text_name)).getText().toString();
    }

    @Test
    public void showsCacheThenFourServerListsByTab() throws Exception {
        // Each uid gets a huge value in exactly one field, so it tops exactly one of the four
        // lists.
        score("rankKillEndless", 1, 9000001, 1);
        score("rankLengthEndless", 1, 1, 9000002);
        score("rankKillTimed", 2, 9000003, 1);
        score("rankLengthTimed", 2, 1, 9000004);
        // Only challenge_length_top_list has an entry in this cache, and it is what the panel
        // shows first, so the panel opens on the mode 2 length list.
        NetUtils.writeUserFile("rank.a", "{\"data\":{\"kill_top_list\":[],\"length_top_list\":[],\"challenge_kill_top_list\":[],"
                + "\"challenge_length_top_list\":[{\"nickname\":\"cached\",\"score\":7}]}}");
        RankView rank = open();
        assertEquals("cached", rank.scores.get(0).nickname);
        // Once the server answer arrives, the cached row is replaced.
        TestSupport.waitUntil(() -> !rank.scores.get(0).nickname.equals("cached"));
        assertEquals("rankLengthTimed", top(rank, rank.lengthTab));
        assertEquals("9000004", ((TextView) rank.listView.getChildAt(0).findViewById(R.id.text_score)).getText().toString());
        assertEquals("rankKillTimed", top(rank, rank.killedTab));
        assertEquals("rankKillEndless", top(rank, rank.modeOneButton));
        assertEquals("rankLengthEndless", top(rank, rank.lengthTab));
        // The server response has been written back over the cache.
        assertTrue(NetUtils.readUserFile("rank.a").contains("rankLengthEndless"));
        rank.backButton.performClick();
        // Back removes the panel from the container.
        assertEquals(0, home.panelContainer.getChildCount());
    }

    @Test
    public void tabsMarkChoiceAndTopThreeRowsGetMedals() throws Exception {
        // Four mode 2 scores with kill and length 1 to 4, so at least four rows exist in either
        // list.
        for (int i = 1; i <= 4; i++) score("rankMedal" + i, 2, i, i);
        RankView rank = open();
        TestSupport.waitUntil(() -> rank.scores.size() >= 4);
        rank.killedTab.performClick();
        assertEquals("Killed", rank.sortLabel.getText().toString());
        // The chosen tab's text is white; the other tab's is #ff5758 and it has no background.
        assertEquals(Color.WHITE, rank.killedTab.getCurrentTextColor());
        assertEquals(Color.parseColor("#ff5758"), rank.lengthTab.getCurrentTextColor());
        assertNull(rank.lengthTab.getBackground());
        rank.lengthTab.performClick();
        assertEquals("Length", rank.sortLabel.getText().toString());
        assertNull(rank.killedTab.getBackground());
        rank.modeOneButton.performClick();
        // The chosen mode button uses the _choose background and the other uses _noChoose.
        assertEquals(R.drawable.rank_button_bg_one_choose, Shadows.shadowOf(rank.modeOneIcon.getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.rank_button_bg_two_noChoose, Shadows.shadowOf(rank.modeTwoIcon.getBackground()).getCreatedFromResId());
        rank.modeTwoButton.performClick();
        int[] medals = {R.drawable.rank_number_1, R.drawable.rank_number_2, R.drawable.rank_number_3};
        for (int i = 0; i < 4; i++) {
            // Rows are built straight from the adapter with no view to reuse, so every position is
            // checked even if it is not laid out.
            View row = rank.scoreAdapter.getView(i, null, rank.listView);
            ImageView medal = row.findViewById(R.id.icon_medal);
            // Positions 0 to 2 show medals 1 to 3; later rows hide the medal but still show their
            // 1-based rank.
            assertEquals(i < 3 ? View.VISIBLE : View.INVISIBLE, medal.getVisibility());
            if (i < 3) assertEquals(medals[i], Shadows.shadowOf(medal.getDrawable()).getCreatedFromResId());
            assertEquals("" + (i + 1), ((TextView) row.findViewById(R.id.text_rank)).getText().toString());
        }
    }
}
