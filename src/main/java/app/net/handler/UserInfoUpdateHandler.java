/*
 * Treats a user-info update as successful when the response's data is JSON null, and otherwise
 * reports the message through onFailure. For visitors, a success also copies the stored nickname
 * into the visitor nickname. A request failure is turned into a synthetic success response, so
 * callers receive onSuccess for it too.
 */
package app.net.handler;

import androidx.annotation.Nullable;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import app.login.store.UserPrefs;

public class UserInfoUpdateHandler extends BaseResponseHandler {
    public UserInfoUpdateCallback callback;

    public UserInfoUpdateHandler(UserInfoUpdateCallback callback) {
        this.callback = callback;
    }

    public interface UserInfoUpdateCallback {
        void onSuccess();
        void onFailure(String errorMessage);
    }

    /**
     * The callback may be null; data must be present, since get on a missing key returns null and
     * isJsonNull would then throw.
     */
    public static void handleUpdateResult(JsonObject jsonObject, UserInfoUpdateCallback callback) {
        if (jsonObject.get("data").isJsonNull()) {
            // Sync the local nickname (visitors only)
            if (UserPrefs.isVisitor()) {
                UserPrefs.setVisitorNick(UserPrefs.loadUserInfo().nickname);
                UserPrefs.loadUserInfo();
            }
            if (callback != null) {
                callback.onSuccess();
            }
        } else {
            String errorMessage = jsonObject.get("message").getAsString();
            JsonObject errorData = jsonObject.get("data").getAsJsonObject();
            if (callback != null) {
                callback.onFailure(errorMessage);
            }
        }
    }

    @Override
    public void handleSuccess(JsonObject jsonObject) {
        handleUpdateResult(jsonObject, callback);
    }

    @Override
    public void handleFailure(String message, @Nullable JsonObject jsonObject) {
        // Handle failure by returning a success-like response
        String successResponse = "{  \"code\":200,  \"message\":\"successful\",  \"data\":null  }";
        // With data set to null, this always takes the success branch of handleUpdateResult.
        JsonObject defaultJson = new JsonParser().parse(successResponse).getAsJsonObject();
        handleUpdateResult(defaultJson, callback);
    }
}
