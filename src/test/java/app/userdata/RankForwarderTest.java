/*
 * Posts a score straight to the server's submit endpoint, then opens the rank screen from home and
 * waits until the rank list is saved to the user file rank.a. It then drops the RankManager
 * singleton so getInstance builds a new one. The new instance's length list must contain the
 * submitted entry (Ranker, 99999).
 */
package app.userdata;

import static org.junit.Assert.*;

import com.alvotia.reptilecombat.R;
import com.alvotia.reptilecombat.TestSupport;
import com.alvotia.reptilecombat.activity.HomeActivity;
import com.alvotia.reptilecombat.module.net.entity.ScoreInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.adapter.listeners.NetUtils;
import app.network.ApiConfig;
import server.GameApiServer;

@RunWith(RobolectricTestRunner.class)
public class RankForwarderTest {
    static final GameApiServer server = TestSupport.server;

    @Test
    public void rankListLoadsAndIsCached() throws Exception {
        HttpURLConnection submit = (HttpURLConnection) new URL(ApiConfig.SUBMIT_SCORE).openConnection();
        submit.setDoOutput(true);
        try (OutputStream out = submit.getOutputStream()) {
            // A form-encoded body; the response code must be read before the app runs, so the
            // score is stored before the rank list is fetched.
            out.write("uid=ranker&name=Ranker&kill=99&length=99999&game_mode=1".getBytes());
        }
        assertEquals(200, submit.getResponseCode());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.button_rank).performClick();
        TestSupport.waitUntil(() -> NetUtils.readUserFile("rank.a") != null);
        // Without this reset, getInstance would return the manager that already holds the fetched
        // list.
        RankManager.instance = null;
        boolean listed = false;
        for (ScoreInfo score : RankManager.getInstance().rankInfo.lengthList) {
            // |= keeps listed true once any entry matches, so the whole list is scanned and order
            // does not matter.
            listed |= score.nickname.equals("Ranker") && score.score == 99999;
        }
        assertTrue(listed);
    }
}
