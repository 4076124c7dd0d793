/*
 * Sends form POST requests through one shared AsyncHttpClient. Before sending, it adds a fixed set
 * of common fields to the caller's parameters: platform, app version and version code, device id,
 * channel, push fields, and the login uid and sid when a uid is stored. The response goes straight
 * to the given handler.
 */
package app.network;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import app.cache.storage.DeviceIdStore;
import app.info.AppInfo;
import app.login.store.UserPrefs;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.alvotia.reptilecombat.base.SkApplication;

import java.util.HashMap;
import java.util.Map;

public class NetworkClient {

    public static AsyncHttpClient client;

    public static void post(String urlString, HashMap<String, String> params, ResponseHandlerInterface handler) {
        // 如果 client 为空，才创建一次
        if (client == null) {
            // Created lazily on the first post and reused by every later call.
            client = new AsyncHttpClient();
        }

        if (params == null) {
            params = new HashMap<>();
        }

        // These puts go into the caller's own map, so the map keeps the common fields afterwards
        // and any caller key with the same name is overwritten.
        params.put("platform", "2");
        params.put("version", AppInfo.getVersionName());

        // 获取 versionCode
        int versionCode = -1;
        try {
            PackageManager manager = SkApplication.instance.getPackageManager();
            PackageInfo info = manager.getPackageInfo(SkApplication.instance.getPackageName(), 0);
            String appName = info.applicationInfo.loadLabel(manager).toString();
            versionCode = info.versionCode;
        } catch (Exception ignored) {
        }
        // Stays -1 when the package lookup throws, so the server receives "-1" rather than no
        // field.
        params.put("version_code", versionCode + "");
        params.put("device_id", DeviceIdStore.getDeviceId());
        params.put("market", AppInfo.getChannel());
        params.put("channel", AppInfo.getChannel());
        params.put("push_channel", "");
        params.put("push_id", "111111111222222223333333344444444");

        // 获取 UID
        String uid = UserPrefs.getUid();
        // uid and sid are sent together only when a uid is stored; sid falls back to an empty
        // string.
        if (!TextUtils.isEmpty(uid)) {
            params.put("uid", uid);
            String sid = UserPrefs.prefs.getString("sid", "");
            params.put("sid", sid);
        }

        // 设置请求参数
        RequestParams requestParams = new RequestParams();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            requestParams.put(entry.getKey(), entry.getValue());
        }

        // 执行请求
        client.post(urlString, requestParams, handler);
    }
}
