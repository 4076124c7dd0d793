/*
 * Tests the skin shop against the local game server: listing skins with an owned badge or a price,
 * buying, choosing the player's skin and the short-of-coins video offer. Every test starts in
 * openShop, which boots into HomeActivity with a fresh SkinManager and opens the shop. It then
 * waits until skin 1 shows as owned, meaning ownership has loaded. tapAndAnswer taps a grid cell
 * and presses one dialog button; here dialog_button2 accepts and dialog_button3 declines. Balances
 * start at 30 coins, skin index 1 costs 50 and index 2 costs 100.
 */
package com.alvotia.reptilecombat.module.home.skin;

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

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import app.login.store.UserPrefs;
import app.network.ApiConfig;
import app.snake.SnakeSpawner;
import app.userdata.ConfigManager;
import app.userdata.SkinManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.GameApiServer;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class SkinViewTest {
    static final GameApiServer server = TestSupport.server;
    HomeActivity home;
    SkinView shop;

    @Before
    public void openShop() {
        UserPrefs.prefs = SkApplication.instance.getSharedPreferences("login_user", Context.MODE_PRIVATE);
        SkinManager.instance = null;
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        Intent[] next = new Intent[1];
        TestSupport.waitUntil(() -> (next[0] = Shadows.shadowOf(loading).getNextStartedActivity()) != null);
        home = Robolectric.buildActivity(HomeActivity.class, next[0]).setup().get();
        home.findViewById(R.id.button_skin).performClick();
        shop = (SkinView) home.panelContainer.getChildAt(0);
        TestSupport.waitUntil(() -> shop.isSkinOwned(1));
    }

    /**
     * Waits 100 ms first so grid changes from earlier clicks or loads are laid out before the
     * child is read.
     */
    SkinCell cell(int index) {
        TestSupport.settle(100);
        return (SkinCell) shop.gridView.getChildAt(index);
    }

    /**
     * The title is read from the same dialog after the button press and a 300 ms pause, so it
     * still gives the question that was asked.
     */
    String tapAndAnswer(int index, int button) {
        cell(index).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(button).performClick();
        TestSupport.settle(300);
        return ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString();
    }

    int coins() {
        return UserPrefs.loadUserInfo().coin;
    }

    @Test
    public void listsConfiguredSkinsWithOwnedLabelOrPrice() {
        assertEquals(5, shop.gridView.getChildCount());
        assertEquals("30", shop.coinText.getText().toString());
        assertEquals("Classic", cell(0).nameText.getText().toString());
        assertEquals(View.VISIBLE, cell(0).ownedLabel.getVisibility());
        assertEquals(View.INVISIBLE, cell(0).priceLayout.getVisibility());
        assertEquals("100", cell(2).priceText.getText().toString());
        assertEquals(View.VISIBLE, cell(2).priceLayout.getVisibility());
        assertEquals(View.INVISIBLE, cell(2).ownedLabel.getVisibility());
    }

    @Test
    public void buyChargesCoinsAndServerListsTheSkin() {
        UserPrefs.addCoin(100);
        assertEquals("Spend 50 Coins to buy it?", tapAndAnswer(1, R.id.dialog_button2));
        // 30 plus the 100 top-up is 130, minus the 50 price leaves 80; the wait covers the server
        // round trip.
        TestSupport.waitUntil(() -> coins() == 80);
        TestSupport.waitUntil(() -> "80".equals(shop.coinText.getText().toString()));
        assertEquals("Successful purchase", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, cell(1).ownedLabel.getVisibility());
        List<Integer> owned = new ArrayList<>();
        // A new SkinManager loads the owned list from the server, so this proves the purchase was
        // recorded there and not only locally.
        SkinManager.instance = null;
        SkinManager.getInstance().loadSkins(skins -> skins.forEach(s -> owned.add(s.skin_id)));
        TestSupport.waitUntil(() -> owned.contains(2));
    }

    @Test
    public void hiddenSkinOwnedOnTheServerIsListed() throws Exception {
        // Buys skin 2 for this uid with a raw POST, outside the UI; reading the whole response
        // makes sure the server has handled it before going on.
        HttpURLConnection buy = (HttpURLConnection) new URL(ApiConfig.buySkinUrl).openConnection();
        buy.setDoOutput(true);
        buy.getOutputStream().write(("uid=" + UserPrefs.getUid() + "&skin_id=2").getBytes());
        buy.getInputStream().readAllBytes();
        // Hides config entry 1 from display, then reopens the shop; the new panel is added last in
        // panelContainer.
        ConfigManager.getInstance().config.skinInfos.get(1).is_display = 0;
        home.findViewById(R.id.button_skin).performClick();
        shop = (SkinView) home.panelContainer.getChildAt(home.panelContainer.getChildCount() - 1);
        // Only four skins are listed at first; once ownership arrives, the hidden but owned skin 2
        // is listed second.
        assertEquals(4, shop.displaySkins.size());
        TestSupport.waitUntil(() -> shop.isSkinOwned(2));
        assertEquals(2, shop.displaySkins.get(1).skin_id);
    }

    @Test
    public void selectedSkinIsThePlayerSnakeSkin() {
        UserPrefs.addCoin(100);
        tapAndAnswer(1, R.id.dialog_button2);
        TestSupport.waitUntil(() -> shop.isSkinOwned(2));
        // A purchase also selects the bought skin, so a new player snake uses skin 2.
        assertEquals(2, SnakeSpawner.createPlayerSnake("me", 5, null).skinInfo.skin_id);
        cell(0).performClick();
        assertEquals(1, SnakeSpawner.createPlayerSnake("me", 5, null).skinInfo.skin_id);
        assertEquals(View.VISIBLE, cell(0).checkIcon.getVisibility());
        assertEquals(View.INVISIBLE, cell(1).checkIcon.getVisibility());
        // Tapping the already selected cell unselects it and hides its check mark.
        cell(0).performClick();
        assertFalse(shop.displaySkins.get(0).isSelected());
        assertEquals(View.INVISIBLE, cell(0).checkIcon.getVisibility());
    }

    @Test
    public void shortOfCoinsYesPlaysVideoForTwentyCoins() {
        // 30 coins cannot pay 100, so the video offer appears; accepting grants 20, giving 50,
        // also shown on the home screen.
        assertEquals("Not enough Coins.\r\nGet free Coins by watching Video?", tapAndAnswer(2, R.id.dialog_button2));
        TestSupport.waitUntil(() -> coins() == 50);
        assertEquals("50", home.coinsTextView.getText().toString());
        assertEquals("You have got 20 Coins!", ShadowToast.getTextOfLatestToast());
        // rewardGranted is expected to be false again once the reward has been paid.
        assertFalse(home.rewardGranted);
    }

    @Test
    public void noButtonsAndCoinBoundary() {
        // Declining the video offer changes nothing.
        tapAndAnswer(2, R.id.dialog_button3);
        // 30 + 19 = 49 is one short of the 50 price, so the offer still appears; one more coin
        // makes exactly 50, which is enough to reach the purchase question.
        UserPrefs.addCoin(19);
        assertEquals("Not enough Coins.\r\nGet free Coins by watching Video?", tapAndAnswer(1, R.id.dialog_button3));
        UserPrefs.addCoin(1);
        assertEquals("Spend 50 Coins to buy it?", tapAndAnswer(1, R.id.dialog_button3));
        // After declining the purchase and a pause, coins stay at 50 and skin 2 stays unowned.
        TestSupport.settle(500);
        assertEquals(50, coins());
        assertFalse(shop.isSkinOwned(2));
    }
}
