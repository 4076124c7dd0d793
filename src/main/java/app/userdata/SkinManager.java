/*
 * Tracks which skin ids the current user owns and maps them to SkinConfig entries from
 * ConfigManager's configuration. The list is restored from cached JSON at construction and
 * replaced whenever loadSkins receives a server response. It can be extended locally with
 * addSkinId and written back with saveSkinIds.
 */
package app.userdata;

import app.adapter.listeners.NetUtils;
import app.login.store.UserPrefs;
import app.network.ApiConfig;
import app.network.NetworkClient;
import app.net.handler.SkinListHandler;
import app.stack.CachedJson;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.alvotia.reptilecombat.helper.config.SkinConfig;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 皮肤管理类
 */
public class SkinManager extends CachedJson {

    public interface SkinsCallback {
        void onSkinsLoaded(ArrayList<SkinConfig> skinInfos);
    }

    // 单例实例
    public static SkinManager instance;

    /**
     * The order is kept and sets the order of getOwnedSkins; duplicates can occur because the
     * server list and SkinAddListener are added without checking.
     */
    public ArrayList<Integer> skinIds = new ArrayList<>();

    /**
     * Expects {"data":{"skin":[ids]}}, the layout saveSkinIds writes. Missing keys or non-numeric
     * elements throw before skinIds is touched.
     */
    public SkinManager() {
        JsonObject jsonObject = loadJson();
        if (jsonObject != null) {
            // 读取 data.skin 数组
            JsonArray skinArray = jsonObject.get("data").getAsJsonObject().get("skin").getAsJsonArray();

            // 遍历 JsonArray，并将每个元素转换为 Integer
            ArrayList<Integer> skinIdList = new ArrayList<>();
            for (JsonElement element : skinArray) {
                skinIdList.add(element.getAsInt());  // 将 JsonElement 转换为 Integer
            }
            skinIds.clear();
            skinIds.addAll(skinIdList);
        }
    }

    public void loadSkins(SkinsCallback callback) {

        SkinListHandler.SkinListCallback skinListCallback = new SkinListHandler.SkinListCallback() {
            @Override
            public void onSkins(String responseJson, ArrayList<Integer> ownedSkinIds) {

                // 保存到缓存
                NetUtils.writeUserFile(getKey(), responseJson);

                // 更新内存中的数据
                skinIds.clear();
                // Replaced before getOwnedSkins runs below, so the callback gets the skins
                // matching this response.
                skinIds.addAll(ownedSkinIds);

                // 转发给最后的回调
                if (callback != null) {
                    callback.onSkinsLoaded(getOwnedSkins());
                }
            }
        };
        HashMap<String, String> map = new HashMap<>();
        // The empty map still receives NetworkClient's common fields, including uid and sid when
        // logged in.
        NetworkClient.post(ApiConfig.SKIN_LIST_URL, map, new SkinListHandler(skinListCallback));
    }


    public boolean hasSkinImage(String headimgurl) {
        for (SkinConfig skinInfo : ConfigManager.getInstance().config.skinInfos) {
            // Exact string match against every configured skin, owned or not; the loop returns on
            // the first hit.
            if (skinInfo.headimgurl.equals(headimgurl)) {
                return true;
            }
        }
        return false;
    }


    public ArrayList<SkinConfig> getOwnedSkins() {
        ArrayList<SkinConfig> owned = new ArrayList<>();
        ArrayList<SkinConfig> allSkins = ConfigManager.getInstance().config.skinInfos;
        // Example: skinIds [5, 2] with configured skins 2 and 5 gives [skin 5, skin 2]. An id with
        // no configured skin is skipped, and a repeated id gives a repeated entry.
        for (int id : skinIds) {
            for (SkinConfig skin : allSkins) {
                if (skin.skin_id == id) {
                    owned.add(skin);
                    break;
                }
            }
        }
        return owned;
    }


    /**
     * 获取单例实例
     */
    public static SkinManager getInstance() {
        if (instance == null) {
            instance = new SkinManager();
        }
        return instance;
    }

    /**
     * 获取缓存文件的键名
     */
    @Override
    public String getKey() {
        // The uid is read on each call, so uid "42" gives "user42/skin.a".
        return "user" + UserPrefs.getUid() + "/" + "skin.a";
    }


    public void addSkinId(int skin_id) {
        // 如果皮肤ID还不在已拥有皮肤列表中，则添加
        if (!skinIds.contains(skin_id)) {
            // Changes memory only; saveSkinIds must be called to persist the change.
            skinIds.add(skin_id);
        }
    }

    /**
     * 将已拥有的皮肤ID序列化为 JSON 并写入缓存
     */
    public String saveSkinIds() {
        // For skinIds [3, 7] this builds {"data":{"skin":[3,7]}} with extra spaces, which is the
        // layout the constructor reads back.
        String content = "{" +
                "  \"data\":{\"skin\":" + new Gson().toJson(skinIds) + "}" +
                "  }";
        saveJson(content);
        return content;
    }

}
