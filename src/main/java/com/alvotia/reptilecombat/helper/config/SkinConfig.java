/*
 * Describes one skin: its price, display flags, probability weight and image URLs. Selection is
 * not stored on the object. The selected skin is whichever id is saved in user preferences under
 * the per-user key for skin_id, so every SkinConfig instance agrees on it.
 */
package com.alvotia.reptilecombat.helper.config;

import app.prefs.UserPrefs;

import java.util.ArrayList;

public class SkinConfig {

    public int skin_id;
    public String name;
    public int cost;
    public String headimgurl;
    public String imgurl;
    public int is_display = 0;
    public float snake_head_anchor_y_pos;
    public int need_filter_edge = 0;
    public String snake_head_img_url;
    public String snake_tail_img_url;
    public String snake_food_img_url;
    public ArrayList<String> snake_body_img_urls = new ArrayList<>();
    public ArrayList<String> snake_wreck_img_urls = new ArrayList<>();

    public int use_probability = 10;

    /**
     * Compares the stored id with this skin's. When nothing is stored, the default 0 makes a skin
     * with id 0 count as selected.
     */
    public boolean isSelected() {
        UserPrefs userPrefs = UserPrefs.getInstance();
        int skin_id = userPrefs.prefs.getInt(userPrefs.getUserKey("skin_id"), 0);
        return skin_id == this.skin_id;
    }

    /**
     * Passing false writes -1 rather than removing the key, so it clears the selection even if a
     * different skin was the selected one.
     */
    public void setSelected(boolean selected) {
        UserPrefs userPrefs = UserPrefs.getInstance();
        int skinId = -1;
        if (selected) {
            skinId = this.skin_id;
        }
        userPrefs.prefs.edit().putInt(userPrefs.getUserKey("skin_id"), skinId).commit();
    }
}
