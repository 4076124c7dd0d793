/*
 * Produces the list of owned skin ids and hands it to a SkinListCallback, together with JSON
 * shaped as data.skin. On success, the server's ids come first and ids from the SkinManager cache
 * are appended if absent. On failure, the cache is used alone; if the cache is empty, a bundled
 * asset is used, or an empty list when the asset cannot be read. The failure branch goes through
 * the static parseSkins.
 */
package app.net.handler;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.alvotia.reptilecombat.base.SkApplication;

import app.userdata.SkinManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class SkinListHandler extends BaseResponseHandler {
    public SkinListCallback callback;

    public SkinListHandler(SkinListCallback callback) {
        this.callback = callback;
    }

    public interface SkinListCallback {
        void onSkins(String responseJson, ArrayList<Integer> skinIds);
    }

    /**
     * Expects data.skin to be an array of integers; a null object skips the callback entirely.
     */
    public static void parseSkins(JsonObject jsonObject, SkinListCallback callback) {
        if (jsonObject != null) {
            JsonArray skinJsonArray = jsonObject.get("data").getAsJsonObject().get("skin").getAsJsonArray();
            ArrayList<Integer> skinIds = new ArrayList<>();
            for (JsonElement skinElement : skinJsonArray) {
                skinIds.add(skinElement.getAsInt());
            }
            callback.onSkins(jsonObject.toString(), skinIds);
        }
    }

    @Override
    public void handleSuccess(JsonObject jsonObject) {
        // Load current skins from local cache
        JsonObject currentSkinJson = SkinManager.getInstance().loadJson();
        // With no cache, an empty skin array stands in, so the merge loop below needs no null
        // check.
        if (currentSkinJson == null) {
            currentSkinJson = new JsonParser().parse("{ \"data\":{ \"skin\":[] } }").getAsJsonObject();
        }

        // Get new skins from response
        ArrayList<Integer> newSkinList = new ArrayList<>();
        if (jsonObject != null) {
            JsonArray skinJsonArray = jsonObject.get("data").getAsJsonObject().get("skin").getAsJsonArray();
            for (JsonElement skinElement : skinJsonArray) {
                newSkinList.add(skinElement.getAsInt());
            }
        }

        // Merge skins
        JsonObject skinData = currentSkinJson.get("data").getAsJsonObject();
        JsonArray currentSkinArray = skinData.get("skin").getAsJsonArray();
        for (JsonElement skinElement : currentSkinArray) {
            int skinId = skinElement.getAsInt();
            // contains on an ArrayList of Integer autoboxes the int and compares values. For
            // example, server [3,1] and cache [1,5] merge to [3,1,5]: duplicates are dropped and
            // server order comes first.
            if (!newSkinList.contains(skinId)) {
                newSkinList.add(skinId);
            }
        }

        // Build merged JSON response
        String newSkinJsonStr = "{  \"data\":{\"skin\":" + new Gson().toJson(newSkinList) + "}  }";
        // Parsing the built string yields the same data.skin form that parseSkins reads, so the
        // callback sees one format from every path.
        JsonElement newSkinJson = new JsonParser().parse(newSkinJsonStr).getAsJsonObject();

        callback.onSkins(newSkinJson.toString(), newSkinList);
    }

    @Override
    public void handleFailure(String message, @Nullable JsonObject jsonObject) {
        // Return cached or default skins on failure
        JsonObject cachedSkinJson = SkinManager.getInstance().loadJson();
        if (cachedSkinJson == null) {
            String response;
            try {
                InputStream is = SkApplication.instance.getAssets().open("configDefault/xing_get_user_skin_index.txt");
                int size = is.available();
                byte[] buffer = new byte[size];
                is.read(buffer);
                is.close();
                response = new String(buffer, "utf-8");
            } catch (IOException e) {
                e.printStackTrace();
                // An unreadable asset falls back to an empty skin array, so the callback still
                // runs.
                response = "{ \"data\":{ \"skin\":[] } }";
            }
            cachedSkinJson = new JsonParser().parse(response).getAsJsonObject();
        }
        parseSkins(cachedSkinJson, callback);
    }
}
