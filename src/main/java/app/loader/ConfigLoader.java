/*
 * Turns the server's config response into a ConfigInfo and passes it to a ConfigCallback. A
 * success response goes straight to parseConfig; a failure swaps in the default config bundled in
 * the app's assets, or a minimal JSON with an empty skin list if that asset can't be read, so the
 * callback is called on both paths. parseConfig maps the data object with Gson, then rebuilds each
 * skin's two image URL lists without empty entries and fills the share channel settings key by
 * key.
 */
package app.loader;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import app.net.handler.BaseResponseHandler;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.alvotia.reptilecombat.base.SkApplication;
import com.alvotia.reptilecombat.helper.config.ConfigInfo;
import com.alvotia.reptilecombat.helper.config.SkinConfig;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

public class ConfigLoader extends BaseResponseHandler {
    /**
     * Must be non-null, since parseConfig calls it unconditionally at the end.
     */
    public ConfigCallback callback;

    public ConfigLoader(ConfigCallback callback) {
        this.callback = callback;

    }

    public static void parseConfig(JsonObject responeObj, ConfigCallback callback) {
        // A missing data object or skins array throws here and escapes parseConfig, so the
        // callback is never reached; only the share channel block is guarded.
        JsonObject data = responeObj.get("data").getAsJsonObject();

        Gson gson = new Gson();
        ConfigInfo configInfo = gson.fromJson(data, ConfigInfo.class);

        ArrayList<SkinConfig> skins = new ArrayList<>();
        JsonArray skinJsons = data.get("skins").getAsJsonArray();
        for (JsonElement skinJson : skinJsons) {
            // Gson fills the skin first; its two URL lists are then replaced by filtered copies.
            SkinConfig skinConfig = gson.fromJson(skinJson, SkinConfig.class);

            // Both URL arrays must exist on every skin, since calling getAsJsonArray on the null
            // returned for a missing key throws.
            Iterator<JsonElement> bodyIterator = skinJson.getAsJsonObject().get("snake_body_img_urls").getAsJsonArray().iterator();
            ArrayList<String> bodyLinks = new ArrayList<>();
            while (bodyIterator.hasNext()) {
                String link = bodyIterator.next().getAsString();
                // Empty strings are dropped, so the list a, empty, b becomes a, b.
                if (TextUtils.isEmpty(link)) {
                    continue;
                }
                bodyLinks.add(link);
            }

            Iterator<JsonElement> wreckIterator = skinJson.getAsJsonObject().get("snake_wreck_img_urls").getAsJsonArray().iterator();
            ArrayList<String> wreckLinks = new ArrayList<>();
            while (wreckIterator.hasNext()) {
                String link = wreckIterator.next().getAsString();
                if (TextUtils.isEmpty(link)) {
                    continue;
                }
                wreckLinks.add(link);
            }

            skinConfig.snake_body_img_urls = bodyLinks;
            skinConfig.snake_wreck_img_urls = wreckLinks;
            skins.add(skinConfig);
        }
        configInfo.skinInfos = skins;

        // shareChannel is always a new instance. It is attached whether or not the block below
        // parses, and keeps 0 for each key that is missing.
        ConfigInfo.ShareChannel shareChannel = new ConfigInfo.ShareChannel();
        try {
            JsonObject shareChannelConfig = data.get("share_channel_config").getAsJsonObject();
            // Each key has its own try, so a missing or non-numeric wechat_friend still lets the
            // later keys be read; a missing share_channel_config object falls to the outer catch.
            try {
                shareChannel.wechat_friend = shareChannelConfig.get("wechat_friend").getAsInt();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                shareChannel.wechat_circle = shareChannelConfig.get("wechat_circle").getAsInt();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                shareChannel.qq_circle = shareChannelConfig.get("qq_circle").getAsInt();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                shareChannel.qq_friend = shareChannelConfig.get("qq_friend").getAsInt();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                shareChannel.weibo = shareChannelConfig.get("weibo").getAsInt();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        configInfo.shareChannel = shareChannel;
        // The callback gets the response re-serialized by toString, not the original text.
        callback.onConfigLoaded(responeObj.toString(), configInfo);
    }

    @Override
    public void handleFailure(String responseStr, @Nullable JsonObject responseObj) {
        try {
            // fall back to the bundled default config
            InputStream in;
            in = SkApplication.instance.getAssets().open("configDefault/xing_config_v3_android_index.txt");
            int length = in.available();
            byte[] buffer = new byte[length];
            in.read(buffer);
            in.close();
            responseStr = new String(buffer, "utf-8");
        } catch (IOException e) {
            e.printStackTrace();
            // This fallback has no share_channel_config and an empty skins array, so parseConfig
            // yields an empty skin list and the untouched ShareChannel.
            responseStr = "{ \"data\":{ \"skins\":[] } }";
        }
        // A malformed asset makes this parse throw out of handleFailure.
        parseConfig(new JsonParser().parse(responseStr).getAsJsonObject(), callback);
    }

    @Override
    public void handleSuccess(JsonObject responseObj) {
        responseObj.toString();
        // Success and failure both end in parseConfig with the same callback.
        parseConfig(responseObj, callback);
    }

    public interface ConfigCallback {
        void onConfigLoaded(String responseStr, ConfigInfo configInfo);
    }
}
