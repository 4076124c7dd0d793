/*
 * Checks that LoadingActivity reaches HomeActivity both when the config server answers and when it
 * cannot be reached. loadUntilHome waits for the activity to finish, asserts that the started
 * intent targets HomeActivity and that the status text shows completion, then returns that intent.
 * With the server up, the config comes from it; with the client proxied to an unreachable port, a
 * different share_title shows that the bundled config was used, and it has the same five skins.
 */
package com.alvotia.reptilecombat.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.alvotia.reptilecombat.TestSupport;
import com.loopj.android.http.AsyncHttpClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import app.login.store.UserPrefs;
import app.network.NetworkClient;
import app.userdata.ConfigManager;
import server.GameApiServer;

@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {
    static final GameApiServer server = TestSupport.server;

    @After
    public void reconnect() {
        // Runs after each test and undoes the proxied client that the offline test installs.
        NetworkClient.client = null;
    }

    private Intent loadUntilHome() {
        LoadingActivity activity = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        TestSupport.waitUntil(activity::isFinishing);
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Completed data docking, great!", activity.loadingView.statusText.getText().toString());
        return next;
    }

    @Test
    public void configFromServerThenLoginOpensHome() {
        loadUntilHome();
        assertEquals("Reptile Combat: grow the longest snake!", ConfigManager.getInstance().config.share_title);
        assertEquals(5, ConfigManager.getInstance().config.skinInfos.size());
    }

    @Test
    public void serverDownUsesBundledConfigAndStillOpensHome() {
        NetworkClient.client = new AsyncHttpClient();
        // Routes every request through localhost port 1 as a proxy, so requests cannot reach the
        // game server.
        NetworkClient.client.setProxy("127.0.0.1", 1);
        Intent next = loadUntilHome();
        // The client is reset in the middle of the test so that HomeActivity below is built with
        // the normal network path again.
        reconnect();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        assertEquals("super fun game, Greedy Dragon!", ConfigManager.getInstance().config.share_title);
        assertEquals(5, ConfigManager.getInstance().config.skinInfos.size());
        assertEquals(UserPrefs.loadUserInfo().nickname, home.homeView.nicknameText.getText().toString());
    }
}
