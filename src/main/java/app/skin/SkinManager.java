/*
 * Turns config skin entries into SkinInfo objects. Each starts from the bundled image ids and then
 * takes the config's URLs and spawn settings. loadSkins rebuilds three things together: the full
 * list, the displayed subset, and the sum of use_probability over that subset. It then swaps them
 * into the fields. The singleton is built from the config that ConfigManager holds.
 */
package app.skin;

import app.userdata.ConfigManager;

import com.alvotia.reptilecombat.R;
import com.alvotia.reptilecombat.helper.config.SkinConfig;
import com.alvotia.reptilecombat.module.game.skin.SkinInfo;

import java.util.ArrayList;
import java.util.Random;

/**
 * The skins snakes are spawned with, built from the config's skin list. Each skin also carries
 * the bundled images, which are drawn when its image URLs are not in the disk cache.
 */
public class SkinManager {

    /**
     * Set once by getInstance. loadSkins can refresh its lists afterwards.
     */
    public static SkinManager instance;

    /**
     * The shared random source for weighted skin picks.
     */
    public static Random random = new Random();

    public ArrayList<SkinInfo> skins = new ArrayList<>();

    /**
     * The skins with is_display 1; AI snakes pick from these by use_probability.
     */
    public ArrayList<SkinInfo> enabledSkins = new ArrayList<>();

    /**
     * The sum of use_probability over enabledSkins; for example, displayed skins weighted 10, 30
     * and 60 give 100.
     */
    public int totalProbability = 0;

    /**
     * Starts from the config that ConfigManager restored from its cache.
     */
    public SkinManager() {
        // Requires ConfigManager's config and its skinInfos list to be non-null, or construction
        // throws.
        loadSkins(ConfigManager.getInstance().config.skinInfos);
    }

    /**
     * Double-checked locking: only callers that find no instance take the lock, and the second
     * check stops two of them from each building one.
     */
    public static SkinManager getInstance() {
        if (instance == null) {
            synchronized (SkinManager.class) {
                if (instance == null) {
                    instance = new SkinManager();
                }
            }
        }
        return instance;
    }

    public void loadSkins(ArrayList<SkinConfig> skinConfigs) {
        ArrayList<SkinInfo> allSkins = new ArrayList<>();
        ArrayList<SkinInfo> displayed = new ArrayList<>();
        int total = 0;
        for (SkinConfig skinConfig : skinConfigs) {
            // Bundled image ids are filled in first, so a skin whose URLs are not yet cached can
            // still be drawn. The config's anchor then overwrites the bundled default.
            SkinInfo skinInfo = createBundledSkin();
            skinInfo.skin_id = skinConfig.skin_id;
            skinInfo.snake_head_img_url = skinConfig.snake_head_img_url;
            skinInfo.snake_head_anchor_y_pos = skinConfig.snake_head_anchor_y_pos;
            skinInfo.snake_tail_img_url = skinConfig.snake_tail_img_url;
            skinInfo.snake_body_img_urls = skinConfig.snake_body_img_urls;
            skinInfo.snake_food_img_url = skinConfig.snake_food_img_url;
            skinInfo.snake_wreck_img_urls = skinConfig.snake_wreck_img_urls;
            skinInfo.use_probability = skinConfig.use_probability;
            skinInfo.is_display = skinConfig.is_display;
            // need_filter_edge 1 selects the filtering render tag; any other value uses the
            // default tag.
            skinInfo.render_tag = skinConfig.need_filter_edge == 1 ? SkinInfo.RENDER_TAG_FILTER : SkinInfo.RENDER_TAG_DEFAULT;
            allSkins.add(skinInfo);
            // Only skins with is_display 1 add to the spawn weight; the rest stay in skins only.
            if (skinInfo.is_display == 1) {
                displayed.add(skinInfo);
                total += skinInfo.use_probability;
            }
        }
        // Without any displayed skin in the config, one skin of bundled images is used, so
        // spawning always finds a skin.
        if (displayed.isEmpty()) {
            SkinInfo skinInfo = createBundledSkin();
            skinInfo.useBundledImages = true;
            skinInfo.is_display = 1;
            // As the only displayed skin, the fallback gets every pick whatever its weight; 10
            // keeps totalProbability positive.
            skinInfo.use_probability = 10;
            allSkins.add(skinInfo);
            displayed.add(skinInfo);
            total += skinInfo.use_probability;
        }
        // The lists are replaced, not changed, because the game thread reads them.
        skins = allSkins;
        enabledSkins = displayed;
        totalProbability = total;
    }

    /**
     * A skin with the bundled head, body, tail, wreck and drop images.
     */
    public SkinInfo createBundledSkin() {
        SkinInfo skinInfo = new SkinInfo();
        skinInfo.head_id = R.drawable.skin_head;
        skinInfo.body_ids = new int[]{R.drawable.skin_body};
        skinInfo.tail_id = R.drawable.skin_tail;
        skinInfo.wreck_ids = new int[]{R.drawable.skin_wreck};
        skinInfo.drop_id = R.drawable.skin_drop;
        // 0.5 is the bundled skins' head anchor; config skins overwrite it in loadSkins.
        skinInfo.snake_head_anchor_y_pos = 0.5f;
        return skinInfo;
    }
}
