/*
 * Checks the shared response handling that the concrete handlers build on. Code, body and
 * transport failure together pick the success or error callback, and an expired session sends a
 * broadcast instead of a callback. Three real flows through the test server are also run.
 * RankingHandler serves as the probe and records each callback into events in order, so one list
 * shows the branch that every response took.
 */
package app.net.handler;

import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.TextView;

import com.alvotia.reptilecombat.R;
import com.alvotia.reptilecombat.TestSupport;
import com.alvotia.reptilecombat.activity.HomeActivity;
import com.alvotia.reptilecombat.base.SkApplication;
import com.alvotia.reptilecombat.module.home.activityplanning.ActivityPlanningView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import app.adapter.listeners.NetUtils;
import app.dialog2.LoadingDialogHelper;
import app.home.planning.ActivityPlanningCallback;
import app.login.store.UserPrefs;
import server.GameApiServer;

@RunWith(RobolectricTestRunner.class)
public class BaseResponseHandlerTest {
    static final GameApiServer server = TestSupport.server;

    @Before
    public void freshUser() {
        UserPrefs.prefs.edit().clear().commit();
    }
    /**
     * Ranking data with a single length entry of score 3, so every successful parse records
     * "loaded 3".
     */
    static final String LISTS = "\"data\":{\"kill_top_list\":[],\"length_top_list\":[{\"nickname\":\"a\",\"score\":3}],"
            + "\"challenge_kill_top_list\":[],\"challenge_length_top_list\":[]}";
    /**
     * Starts empty in every test because JUnit builds a new instance for each test method.
     */
    final List<String> events = new ArrayList<>();

    static byte[] body(String json) {
        return json.getBytes(StandardCharsets.UTF_8);
    }

    RankingHandler rankingHandler() {
        return new RankingHandler(new RankingHandler.RankingCallback() {
            public void onRankingLoaded(RankingHandler.RankingData data, String json) {
                events.add("loaded " + data.lengthList.get(0).score);
            }

            public void onError(String message) {
                events.add("error " + message);
            }
        });
    }

    @Test
    public void codesBodiesAndTransportFailuresPickTheBranch() {
        RankingHandler handler = rankingHandler();
        // Expected branches in order: code 200, a body with no code treated as success, code 300
        // reporting its message, another code reporting its result field, a body that is not JSON,
        // code 200 without data, and a transport failure reporting "Request failed".
        handler.onSuccess(200, null, body("{\"code\":200," + LISTS + "}"));
        handler.onSuccess(200, null, body("{" + LISTS + "}"));
        handler.onSuccess(200, null, body("{\"code\":300,\"message\":\"Refused\"}"));
        handler.onSuccess(200, null, body("{\"code\":500,\"result\":\"Broken\"}"));
        // A body that is not JSON and a 200 without data both report "Abnormal data".
        handler.onSuccess(200, null, body("<html>"));
        handler.onSuccess(200, null, body("{\"code\":200}"));
        handler.onFailure(500, null, null, new Exception());
        assertEquals(Arrays.asList("loaded 3", "loaded 3", "error Refused", "error Broken", "error Abnormal data",
                "error Abnormal data", "error Request failed"), events);
    }

    @Test
    public void expiredSidBroadcastsAndCallsNoHandler() {
        // Code 401 sends a broadcast with action sid_error and calls neither callback.
        rankingHandler().onSuccess(200, null, body("{\"code\":401}"));
        List<Intent> sent = Shadows.shadowOf(SkApplication.instance).getBroadcastIntents();
        assertEquals("sid_error", sent.get(sent.size() - 1).getAction());
        assertTrue(events.isEmpty());
    }

    @Test
    public void userInfoUpdateAcceptsOrShowsTheRefusal() {
        UserInfoUpdateHandler.UserInfoUpdateCallback callback = new UserInfoUpdateHandler.UserInfoUpdateCallback() {
            public void onSuccess() {
                events.add("ok");
            }

            public void onFailure(String message) {
                events.add(message);
            }
        };
        // The local nickname is set first, so the final check shows that the refused name never
        // replaced it.
        UserPrefs.setNickname("Neo");
        HashMap<String, String> banned = new HashMap<>();
        banned.put("nickname", "hacker");
        NetUtils.updateUserInfo(banned, callback);
        // Each request completes asynchronously; waiting for one event before sending the next
        // keeps the recorded order fixed.
        TestSupport.waitUntil(() -> events.size() == 1);
        HashMap<String, String> fine = new HashMap<>();
        fine.put("nickname", "Neo");
        NetUtils.updateUserInfo(fine, callback);
        TestSupport.waitUntil(() -> events.size() == 2);
        assertEquals(Arrays.asList("This nickname cannot be used", "ok"), events);
        assertEquals("Neo", UserPrefs.prefs.getString("visitor_nick", ""));
    }

    @Test
    public void dailyCoinIsGivenOnceADay() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Starting from 50 coins, one grant of 10 gives 60, and the refused second claim adds
        // nothing.
        UserPrefs.prefs.edit().putInt("coin", 50).commit();
        CoinReceiveHandler handler = new CoinReceiveHandler(new ActivityPlanningCallback(new ActivityPlanningView(home), new LoadingDialogHelper()));
        // The text in the server's success data becomes the title of the dialog that is shown.
        handler.onSuccess(200, null, body("{\"code\":200,\"data\":{\"text\":\"Received 10 coins\"}}"));
        assertEquals("Received 10 coins", dialogTitle());
        handler.onSuccess(200, null, body("{\"code\":300,\"message\":\"Already received\"}"));
        // A refused claim shows a dialog whose title starts with "Sorry".
        assertTrue(dialogTitle().startsWith("Sorry"));
        assertEquals(60, UserPrefs.loadUserInfo().coin);
    }

    /**
     * Reads the title of the dialog shown most recently.
     */
    static String dialogTitle() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title)).getText().toString();
    }
}
