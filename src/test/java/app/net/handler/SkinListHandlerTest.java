/*
 * Checks how SkinListHandler combines the server's skin ids with the per-user cache file and the
 * bundled asset, both through the home screen's skin shop and by direct handler calls. The cache
 * path depends on the current uid, and user prefs are cleared before each test so that every test
 * starts without a cache file.
 */
package app.net.handler;

import static org.junit.Assert.*;

import com.alvotia.reptilecombat.R;
import com.alvotia.reptilecombat.TestSupport;
import com.alvotia.reptilecombat.activity.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.adapter.listeners.NetUtils;
import app.login.store.UserPrefs;
import app.userdata.SkinManager;
import server.GameApiServer;

@RunWith(RobolectricTestRunner.class)
public class SkinListHandlerTest {
    static final GameApiServer server = TestSupport.server;

    @Before
    public void freshUser() {
        UserPrefs.prefs.edit().clear().commit();
    }

    /**
     * Per-user cache path built from the current uid.
     */
    static String cacheKey() {
        return "user" + UserPrefs.getUid() + "/skin.a";
    }

    @Test
    public void skinShopMergesServerSkinsWithCachedOnes() {
        // The cache holds 4 then 1; after the shop loads, the file is rewritten sorted as [1,4].
        NetUtils.writeUserFile(cacheKey(), "{\"data\":{\"skin\":[4,1]}}");
        SkinManager.instance = null;
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.button_skin).performClick();
        TestSupport.waitUntil(() -> NetUtils.readUserFile(cacheKey()).contains("[1,4]"));
        assertEquals(Arrays.asList(1, 4), SkinManager.getInstance().skinIds);
    }

    @Test
    public void mergeKeepsServerOrderAndFailureFallsBackToCacheThenAsset() {
        List<List<Integer>> got = new ArrayList<>();
        SkinListHandler handler = new SkinListHandler((json, ids) -> got.add(ids));
        // With no cache file, a failure falls back to the bundled asset list, which gives [1].
        handler.onFailure(0, null, null, new IOException());
        NetUtils.writeUserFile(cacheKey(), "{\"data\":{\"skin\":[1,5]}}");
        // Once a cache file exists, a failure uses it instead, giving [1,5].
        handler.onFailure(0, null, null, new IOException());
        // Server ids keep their own order and cached ids not already present follow them: [3,1]
        // plus 5 gives [3,1,5].
        handler.onSuccess(200, null, "{\"code\":200,\"data\":{\"skin\":[3,1]}}".getBytes());
        assertEquals(Arrays.asList(Arrays.asList(1), Arrays.asList(1, 5), Arrays.asList(3, 1, 5)), got);
    }
}
