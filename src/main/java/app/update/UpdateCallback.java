/*
 * Response handler for the update check. On code 200 it parses the "result" object into
 * UpdateInfo. When the update is forced, it stores the info on the UpdateManager and posts
 * ShowDialogRunnable to the main thread one second later. The manager is reached by casting the
 * listener to UpdateListenerAdapter, so the listener must be that type.
 */
package app.update;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;

import app.net.handler.BaseResponseHandler;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

public class UpdateCallback extends BaseResponseHandler {

    public final UpdateManager.UpdateListener listener;

    public UpdateCallback(UpdateManager snakeUpdateManager, UpdateManager.UpdateListener listener) {
        this.listener = listener;
    }

    @Override
    public void handleSuccess(JsonObject content) {
        int code = content.get("code").getAsInt();
        // Read before the code check, so a response without an object "result" throws even when
        // the code is not 200.
        JsonObject result = content.get("result").getAsJsonObject();
        if (code == 200) {
            UpdateManager.UpdateInfo info = new Gson().fromJson(result, UpdateManager.UpdateInfo.class);
            UpdateManager manager = ((UpdateManager.UpdateListenerAdapter) listener).manager;
            // Non-forced updates are parsed but open no dialog.
            if (info.forced) {
                manager.info = info;
                new Handler(Looper.getMainLooper()).postDelayed(manager.new ShowDialogRunnable(), 1000L);
            }
        } else if (listener == null) {
            throw new NullPointerException();
        }
    }

    @Override
    public void handleFailure(String error, @Nullable JsonObject response) {
        if (listener == null) {
            throw new NullPointerException();
        }
    }

}
