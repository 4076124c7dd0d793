/*
 * Returns a random UUID per install. It is created on the first call and stored in private
 * preferences, so later calls and restarts return the same id.
 */
package app.cache.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.alvotia.reptilecombat.base.SkApplication;

import java.util.UUID;

/**
 * The device id sent with every request: made once per install and kept in the "device" preferences.
 */
public class DeviceIdStore {

    public static String getDeviceId() {
        SharedPreferences prefs = SkApplication.instance.getSharedPreferences("device", Context.MODE_PRIVATE);
        String deviceId = prefs.getString("device_id", "");
        // The empty default means no id has been stored yet. commit writes synchronously, so the
        // new id is on disk before it is returned.
        if (deviceId.equals("")) {
            deviceId = UUID.randomUUID().toString();
            prefs.edit().putString("device_id", deviceId).commit();
        }
        return deviceId;
    }
}
