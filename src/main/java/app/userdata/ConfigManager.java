/*
 * Holds the app-wide configuration in a lazily created singleton whose constructor restores the
 * last saved configuration from the "config.a" user file. ConfigSaveListener writes that same file
 * and replaces config after a network load.
 */
package app.userdata;

import android.text.TextUtils;

import app.adapter.listeners.NetUtils;
import app.loader.ConfigLoader;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.alvotia.reptilecombat.helper.config.ConfigInfo;

public class ConfigManager {

    public static ConfigManager instance;

    // 当前配置，构造时从缓存恢复
    public ConfigInfo config = new ConfigInfo();

    // 初始化时从缓存加载数据
    public ConfigManager() {
        try {
            // 读取缓存中的 JSON 字符串
            String cachedJson = NetUtils.readUserFile("config.a");
            if (!TextUtils.isEmpty(cachedJson)) {
                // 解析 JSON 并更新 config
                JsonObject jsonObject = new JsonParser().parse(cachedJson).getAsJsonObject();
                // The listener replaces config when parseConfig reports a result; if reading or
                // parsing throws before that, config stays the default empty ConfigInfo.
                ConfigLoader.parseConfig(jsonObject, new ConfigUpdateListener());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 获取单例实例
    public static ConfigManager getInstance() {
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }

    // 内部类：用于接收 ConfigLoader 的回调
    public class ConfigUpdateListener implements ConfigLoader.ConfigCallback {
        @Override
        public void onConfigLoaded(String responseJson, ConfigInfo config) {
            ConfigManager.this.config = config;
        }
    }
}
