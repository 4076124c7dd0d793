/*
 * Caches JSON in a user file under each subclass's key: saveJson writes the raw text, and loadJson
 * reads it back as an object.
 */
package app.stack;

import android.text.TextUtils;

import app.adapter.listeners.NetUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public abstract class CachedJson {
    public abstract String getKey();

    public void saveJson(String rawJson) {
        NetUtils.writeUserFile(getKey(), rawJson);
    }

    public JsonObject loadJson() {
        try {
            String raw = NetUtils.readUserFile(getKey());
            // An empty or absent file, unparsable text or a non-object root all yield null.
            if(TextUtils.isEmpty(raw)) {
                return null;
            }

            return new JsonParser().parse(raw).getAsJsonObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
