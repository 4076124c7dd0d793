/*
 * Checks how remote config reaches ConfigManager and the skin manager. The first test lets
 * LoadingActivity run until it starts its next activity, then reads the values the test server
 * sent. The second test posts to a port nothing listens on, so ConfigLoader takes its failure path
 * and falls back to the bundled config, which is also written to the user file. Both managers are
 * reset before each test.
 */
package app.loader;

import static org.junit.Assert.*;

import com.alvotia.reptilecombat.TestSupport;
import com.alvotia.reptilecombat.activity.LoadingActivity;
import com.alvotia.reptilecombat.helper.config.ConfigInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.net.ServerSocket;

import app.adapter.listeners.NetUtils;
import app.network.NetworkClient;
import app.skin.SkinManager;
import app.userdata.ConfigManager;
import app.userdata.ConfigSaveListener;
import server.GameApiServer;

@RunWith(RobolectricTestRunner.class)
public class ConfigLoaderTest {
    static final GameApiServer server = TestSupport.server;

    @Before
    public void freshManagers() {
        ConfigManager.instance = null;
        SkinManager.instance = null;
    }

    @Test
    public void serverConfigFillsConfigAndGameSkins() {
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        // The next activity starting marks the end of loading, config included.
        TestSupport.waitUntil(() -> Shadows.shadowOf(loading).getNextStartedActivity() != null);
        assertEquals("Classic", ConfigManager.getInstance().config.skinInfos.get(0).name);
        assertEquals("Reptile Combat: grow the longest snake!", ConfigManager.getInstance().config.share_title);
        ConfigInfo.ShareChannel channel = ConfigManager.getInstance().config.shareChannel;
        // The five share channel flags from the server response must add up to five.
        assertEquals(5, channel.wechat_friend + channel.wechat_circle + channel.qq_circle + channel.qq_friend + channel.weibo);
        assertEquals(5, SkinManager.getInstance().enabledSkins.size());
        // The spawn probabilities of the five enabled skins must total 100.
        assertEquals(100, SkinManager.getInstance().totalProbability);
        // A manager built after the singleton is cleared still reads the server's first skin, so
        // the loaded config outlives the in-memory instance.
        ConfigManager.instance = null;
        assertEquals("Classic", ConfigManager.getInstance().config.skinInfos.get(0).name);
    }

    @Test
    public void unreachableServerFallsBackToTheBundledConfig() throws Exception {
        // Binding to port 0 picks a free port, and closing the socket at once leaves a URL that
        // refuses connections, which forces the failure path.
        ServerSocket socket = new ServerSocket(0);
        String url = "http://127.0.0.1:" + socket.getLocalPort() + "/xing/config_v3_android/index";
        socket.close();
        NetworkClient.post(url, null, new ConfigLoader(new ConfigSaveListener(ConfigManager.getInstance(), null)));
        TestSupport.waitUntil(() -> !ConfigManager.getInstance().config.skinInfos.isEmpty());
        assertEquals("Green Snake", ConfigManager.getInstance().config.skinInfos.get(0).name);
        // The fallback also rebuilds the skin list, with one skin for each config skin entry.
        assertEquals(ConfigManager.getInstance().config.skinInfos.size(), SkinManager.getInstance().skins.size());
        assertTrue(NetUtils.readUserFile("config.a").contains("Green Snake"));
    }
}
