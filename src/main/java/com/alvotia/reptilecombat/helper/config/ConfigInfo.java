/*
 * Plain container for sharing settings and the list of skins, with public fields read and written
 * directly. Share texts and links start from built-in defaults, and the skin list starts empty.
 */
package com.alvotia.reptilecombat.helper.config;

import java.util.ArrayList;

public class ConfigInfo {
    /**
     * One int per share target. Each starts at 0 until something assigns it.
     */
    public static class ShareChannel {
        public int wechat_friend;
        public int wechat_circle;
        public int qq_circle;
        public int qq_friend;
        public int weibo;
    }

    public ShareChannel shareChannel = new ShareChannel();
    public String share_logo_url = "http://www.snake-game.example/app/config/config_v3_android/configImgs/snake_logo.png";
    public String share_text =  "Greedy Dragon, the new play, waiting for you to challenge!";
    public String share_title =  "super fun game, Greedy Dragon!";
    public String share_url = "http://snake-game.example/app/?dlz";

    public ArrayList<SkinConfig> skinInfos = new ArrayList<>();


    public ConfigInfo() {
    }

}
