/*
 * Holds the user's share info, restored at construction by decoding the "data" object of the
 * cached JSON with Gson.
 */
package app.userdata;

import app.stack.CachedJson;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.alvotia.reptilecombat.module.net.entity.UserShareInfo;

public class ShareInfoManager extends CachedJson {

    public static ShareInfoManager instance;
    public UserShareInfo shareInfo;

    public ShareInfoManager() {
        JsonObject jsonObject = loadJson();
        if (jsonObject != null) {
            // shareInfo stays null when loadJson returns null.
            shareInfo = new Gson().fromJson(jsonObject.get("data").getAsJsonObject(), UserShareInfo.class);
        }
    }

    /**
     * 获取缓存文件的键名
     */
    @Override
    public String getKey() {
        return "share_info.a";
    }

}
