/*
 * Handles the login response by merging the server's fields over the stored UserInfo through
 * Gson's JSON tree. It then saves the merged info and passes it to the optional callback. On
 * failure, stored info is left untouched.
 */
package app.login.store;

import androidx.annotation.Nullable;

import com.alvotia.reptilecombat.module.login.UserInfo;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

import app.net.handler.BaseResponseHandler;

/**
 * Saves the user info the server returns over the local one; keys the server leaves out keep their
 * local values. On failure the callback gets the local info. The callback may be null.
 */
public class LoginResponseHandler extends BaseResponseHandler {
    public LoginCallback callback;

    public LoginResponseHandler(@Nullable LoginCallback callback) {
        this.callback = callback;
    }

    @Override
    public void handleSuccess(JsonObject rsp) {
        Gson gson = new Gson();
        // The local info is turned into a tree so that server keys overwrite it by name. For
        // example, local {coin:5, nickname:"a"} merged with server data {coin:9} gives {coin:9,
        // nickname:"a"}.
        JsonObject merged = gson.toJsonTree(UserPrefs.loadUserInfo()).getAsJsonObject();
        // Expects "data" to be a JSON object; a missing or non-object value throws here.
        for (Map.Entry<String, JsonElement> entry : rsp.get("data").getAsJsonObject().entrySet()) {
            // add replaces an existing key, including with a JSON null sent by the server.
            merged.add(entry.getKey(), entry.getValue());
        }
        UserInfo info = gson.fromJson(merged, UserInfo.class);
        // The info is saved before the callback runs, so code that reloads from storage inside the
        // callback sees the merged info.
        UserPrefs.saveUserInfo(info);
        if (callback != null) {
            callback.onUserInfo(info);
        }
    }

    @Override
    public void handleFailure(String result, @Nullable JsonObject data) {
        if (callback != null) {
            callback.onUserInfo(UserPrefs.loadUserInfo());
        }
    }
}
