/*
 * Handles a freshly loaded configuration in four steps: it saves the raw JSON to "config.a", which
 * ConfigManager reads when constructed, puts the config in the manager's memory, passes its skin
 * list to the skin manager, and then calls the optional next listener.
 */
package app.userdata;

import app.adapter.listeners.NetUtils;
import app.loader.ConfigLoader;
import app.skin.SkinManager;

import com.alvotia.reptilecombat.helper.config.ConfigInfo;

public class ConfigSaveListener implements ConfigLoader.ConfigCallback {

    public final ConfigManager configManager;
    public final ConfigLoader.ConfigCallback listener;

    public ConfigSaveListener(ConfigManager configManager, ConfigLoader.ConfigCallback listener) {
        this.configManager = configManager;
        this.listener = listener;
    }

    @Override
    public void onConfigLoaded(String responseJson, ConfigInfo config) {
        // 保存到缓存
        NetUtils.writeUserFile("config.a", responseJson);

        // 更新内存中的数据
        configManager.config = config;

        // 同时更新皮肤管理器
        SkinManager.getInstance().loadSkins(config.skinInfos);

        // 转发回调
        if (listener != null) {
            listener.onConfigLoaded(responseJson, config);
        }
    }
}
