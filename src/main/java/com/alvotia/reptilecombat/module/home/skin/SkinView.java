/*
 * Shows the skin shop: a grid of skins, the user's stored coin count, and back and share buttons.
 * Setup fills ownedSkins from SkinManager's current list, filters the config's skins into
 * displaySkins, and then asks SkinManager to load skins again, replacing ownedSkins when the
 * result arrives. The adapter draws from displaySkins and ownedSkins. Tapping an owned skin
 * toggles its selection. Tapping any other skin opens a purchase dialog if the stored coins cover
 * the cost, or otherwise a dialog offering a rewarded video. buySkin posts the purchase and hands
 * the reply to a callback chain.
 */
package com.alvotia.reptilecombat.module.home.skin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ads.HomeRewardCallback;
import app.dialog.DialogActions;
import app.dialog.DialogUtils;
import app.cache.image.ImageOptions;
import app.info.SoundManager;
import app.home.skin.SkinDialogCallback;
import app.home.skin.SkinPurchaseCallback;
import app.login.store.UserPrefs;
import app.network.ApiConfig;
import app.network.NetworkClient;
import app.net.handler.RequestSuccessHandler;
import app.userdata.ConfigManager;
import app.userdata.SkinAddListener;
import app.userdata.SkinManager;

import com.alvotia.reptilecombat.R;
import com.alvotia.reptilecombat.activity.HomeActivity;
import com.alvotia.reptilecombat.helper.config.SkinConfig;
import com.alvotia.reptilecombat.module.home.share.ShareGainCoinView;
import com.alvotia.reptilecombat.module.login.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 皮肤界面
 */
public class SkinView extends LinearLayout {

    public TextView coinText;
    public ShareGainCoinView shareView;
    public SkinAdapter adapter;
    /**
     * Skins the grid shows. filterDisplayedSkins rebuilds it from the config and from ownedSkins,
     * so it must run after ownedSkins changes.
     */
    public ArrayList<SkinConfig> displaySkins = new ArrayList<>();
    /**
     * Owned skins, matched only by skin_id in isSkinOwned. It holds SkinManager's local list at
     * setup and the loaded list once onSkinsLoaded runs.
     */
    public ArrayList<SkinConfig> ownedSkins = new ArrayList<>();
    public GridView gridView;
    public ImageView backButton;
    public ImageView shareButton;

    public Context context;

    public SkinView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public SkinView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    /**
     * Static entry points that let code holding a SkinView reach updateCoinText and isSkinOwned.
     */
    public static void refreshCoinText(SkinView view) {
        view.updateCoinText();
    }

    public static boolean checkSkinOwned(SkinView view, int skinId) {
        return view.isSkinOwned(skinId);
    }

    public final void initView() {

        LayoutInflater.from(context).inflate(R.layout.view_skin, this);

        gridView = findViewById(R.id.skin_gridview);
        backButton = findViewById(R.id.title_bar_back);
        shareButton = findViewById(R.id.share_button);
        coinText = findViewById(R.id.gold_num_text);

        backButton.setOnClickListener(new BackClickListener());
        shareButton.setOnClickListener(new ShareClickListener());

        // The coin count comes from stored user info, so it shows the last saved value until
        // updateCoinText is called again.
        updateCoinText();

        adapter = new SkinAdapter();
        gridView.setAdapter(adapter);

        // ownedSkins is filled before filtering because filterDisplayedSkins keeps any owned skin
        // even when it is not flagged for display.
        ownedSkins.addAll(SkinManager.getInstance().getOwnedSkins());
        filterDisplayedSkins();
        adapter.notifyDataSetChanged();

        // Loading finishes in SkinListUpdateListener, which rebuilds both lists and refreshes the
        // grid. Until then the grid shows the local list.
        SkinManager.getInstance().loadSkins(new SkinListUpdateListener());
    }

    public final void updateCoinText() {
        UserInfo info = UserPrefs.loadUserInfo();
        // Concatenating with an empty string turns the integer coin value into text; setText with
        // a bare int would be read as a resource id.
        coinText.setText("" + info.coin);
    }

    /**
     * Keeps skins with is_display == 1, plus any owned skin whatever its flag, in their original
     * order. Each call starts again from the config's skins, so a skin owned later comes back.
     */
    public final void filterDisplayedSkins() {

        ArrayList<SkinConfig> filteredSkins = new ArrayList<>();
        ArrayList<SkinConfig> configSkins = ConfigManager.getInstance().config.skinInfos;

        for (int i = 0; i < configSkins.size(); i++) {
            SkinConfig skinInfo = configSkins.get(i);
            // For example, a skin with is_display 0 is left out unless ownedSkins holds its
            // skin_id.
            if (skinInfo.is_display == 1 || SkinView.this.isSkinOwned(skinInfo.skin_id)) {
                filteredSkins.add(skinInfo);
            }
        }

        // The filtered list is built first and then copied in, so displaySkins is only changed
        // after the whole pass.
        displaySkins.clear();
        displaySkins.addAll(filteredSkins);
    }

    public class SkinAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return displaySkins.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Recycled views are reused as SkinCell. Every view this adapter returns is a
            // SkinCell, so the cast holds for its own views.
            SkinCell cell = (convertView == null) ? new SkinCell(SkinView.this.context) : (SkinCell) convertView;

            final SkinConfig skinConfig = displaySkins.get(position);
            // Ownership is read at bind time to set the labels. The click handler checks again,
            // because a purchase may finish between bind and tap.
            final boolean isOwned = isSkinOwned(skinConfig.skin_id);

            cell.nameText.setText(skinConfig.name);
            cell.priceText.setText("" + skinConfig.cost);
            String imageUrl = ImageOptions.getFullUrl(skinConfig.imgurl);
            ImageOptions.imageLoader.displayImage(imageUrl, cell.skinImage, ImageOptions.optionsBuilder.build());

            // An owned skin shows the owned label in place of the price. INVISIBLE keeps both
            // views' space, so the cell size does not change.
            if (isOwned) {
                cell.ownedLabel.setVisibility(View.VISIBLE);
                cell.priceLayout.setVisibility(View.INVISIBLE);
            } else {
                cell.ownedLabel.setVisibility(View.INVISIBLE);
                cell.priceLayout.setVisibility(View.VISIBLE);
            }

            // The check icon follows the skin config's own selected flag, so the state lasts
            // across rebinds and recycling.
            cell.checkIcon.setVisibility(skinConfig.isSelected() ? View.VISIBLE : View.INVISIBLE);

            cell.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Each bind sets a new listener, which replaces the one left on a recycled
                    // cell, so a tap always acts on the skin now shown.
                    if (isSkinOwned(skinConfig.skin_id)) {
                        if (skinConfig.isSelected()) {
                            skinConfig.setSelected(false);
                        } else {
                            skinConfig.setSelected(true);
                            SoundManager.getInstance().playSelectSound();
                        }
                        // Rebinding the whole grid redraws the check icon for the skin just
                        // toggled.
                        adapter.notifyDataSetChanged();

                    } else {
                        SkinView.this.showBuyDialog(skinConfig);
                    }
                }
            });

            return cell;
        }
    }

    public class BackClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            ((HomeActivity) context).goBack();
        }
    }

    public class ShareClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The share view is created on first tap and reused afterwards.
            if (shareView == null) shareView = new ShareGainCoinView(context);
            DialogUtils.showView(context, shareView, 1, null);
        }
    }

    public class SkinListUpdateListener implements SkinManager.SkinsCallback {
        @Override
        public void onSkinsLoaded(ArrayList<SkinConfig> skinList) {
            // The loaded list replaces the owned skins, and the display list is rebuilt, so newly
            // owned hidden skins appear.
            ownedSkins.clear();
            ownedSkins.addAll(skinList);
            filterDisplayedSkins();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Linear scan over ownedSkins by skin_id, so two config entries with the same id count as
     * owned together.
     */
    public final boolean isSkinOwned(int skinId) {

        for (SkinConfig skin : ownedSkins) {
            if (skin.skin_id == skinId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sends the purchase request for the given skin.
     */
    public static void buySkin(SkinView view, SkinConfig skinInfo) {
        SkinManager skinManager = SkinManager.getInstance();
        SkinPurchaseCallback purchaseCallback = new SkinPurchaseCallback(view, skinInfo);
        int skinId = skinInfo.skin_id;
        // The request's reply goes to RequestSuccessHandler, then SkinAddListener, which holds the
        // SkinManager, the skin and the purchase callback tied to this view.
        SkinAddListener addListener = new SkinAddListener(skinManager, skinInfo, purchaseCallback);

        HashMap<String, String> params = new HashMap<>();
        // Parameters are strings, so the id is sent as text, for example skin 5 becomes "5".
        params.put("skin_id", "" + skinId);

        NetworkClient.post(ApiConfig.buySkinUrl, params, new RequestSuccessHandler(addListener));
    }

    private void showBuyDialog(final SkinConfig skinInfo) {
        // Uses stored coins, not the on-screen text. With 100 coins, a skin costing 100 gets the
        // purchase dialog and one costing 101 gets the video offer.
        if (UserPrefs.loadUserInfo().coin >= skinInfo.cost) {

            DialogUtils.showMessageDialog(
                    SkinView.this.getContext(),
                    null,
                    "Spend " + skinInfo.cost + " Coins to buy it?",
                    null, "Yes", "No",
                    null, new SkinDialogCallback(this, skinInfo)
            );
        } else {
            DialogUtils.showMessageDialog(
                    SkinView.this.getContext(),
                    null,
                    "Not enough Coins.\r\n" + "Get free Coins by watching Video?",
                    null, "Yes", "No",
                    null, new VideoRewardListener()
            );
        }
    }

    public class VideoRewardListener implements DialogActions {

        @Override
        public void onConfirm() {

        }

        /**
         * The video starts from the second button ("Yes"), which calls onCancelled.
         */
        @Override
        public void onCancelled() {
            HomeActivity activity = (HomeActivity) context;
            // A loaded ad is shown with HomeRewardCallback. Otherwise the shared ad is replaced by
            // the one createAndLoadRewardedAd returns, and nothing is shown on this tap.
            if (HomeActivity.rewardedAd.isLoaded()) {
                HomeActivity.rewardedAd.show(activity, new HomeRewardCallback(activity));
            } else {
                HomeActivity.rewardedAd = activity.createAndLoadRewardedAd();
            }
        }
    }
}
