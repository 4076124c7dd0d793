/*
 * Maps the data object of a share response onto UserShareInfo with Gson and passes it, with the
 * raw JSON, to the callback. On failure, a built-in default response is parsed through the same
 * static method, so the callback receives a result on both paths.
 */
package app.net.handler;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.alvotia.reptilecombat.module.net.entity.UserShareInfo;

public class ShareInfoHandler extends BaseResponseHandler {
    public ShareInfoCallback callback;

    public ShareInfoHandler(ShareInfoCallback callback) {
        this.callback = callback;
    }

    public interface ShareInfoCallback {
        void onShareInfo(String responseJson, UserShareInfo shareInfo);
    }

    /**
     * A null object produces no callback at all; a non-null one without data throws.
     */
    public static void parseShareInfo(JsonObject jsonObject, ShareInfoCallback callback) {
        if (jsonObject != null) {
            UserShareInfo shareInfo = new Gson().fromJson(jsonObject.get("data").getAsJsonObject(),
                    UserShareInfo.class);
            callback.onShareInfo(jsonObject.toString(), shareInfo);
        }
    }

    @Override
    public void handleSuccess(JsonObject jsonObject) {
        parseShareInfo(jsonObject, callback);
    }

    @Override
    public void handleFailure(String message, @Nullable JsonObject jsonObject) {
        // Return default data on failure
        JsonObject defaultJson = new JsonParser().parse("{ \"data\": {\"today_reward\":0, \"share_link\":\"http://share.example/game/?dlz\", \"share_code\":\"2dLZ8\", \"total_reward\":30}, \"code\":200, \"message\":\"OK\" }").getAsJsonObject();
        // The default has the same shape as a real response, so parseShareInfo handles it exactly
        // like a server answer.
        parseShareInfo(defaultJson, callback);
    }
}
