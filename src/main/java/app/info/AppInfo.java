/*
 * Static helpers that read the running application's own package details through
 * SkApplication.instance: the version name, a channel string from manifest meta-data, and whether
 * the debuggable flag is set. Each returns a fixed fallback when its lookup fails.
 */
package app.info;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.alvotia.reptilecombat.base.SkApplication;

/**
 * @Description 应用基础信息
 */
public class AppInfo {

    /**
     * 应用版本号
     * @return 应用版本号
     */
    public static String getVersionName() {
        // Returned unchanged if any step of the package lookup throws.
        String version = "error";
        try {
            PackageManager packageManager = SkApplication.instance.getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(SkApplication.instance.getPackageName(), 0);
            packInfo.applicationInfo.loadLabel(packageManager).toString();
            version = packInfo.versionName;
        } catch (Exception e) {
            // 获取失败时返回 "error"
        }
        return version;
    }

    /**
     * 获取当前渠道
     * @return 渠道
     */
    public static String getChannel() {
        // Kept only when the package has no meta-data bundle. If the bundle exists but lacks the
        // key, getString returns null and null is returned.
        String channel = "official";
        try {
            PackageManager pm = SkApplication.instance.getPackageManager();
            if (pm != null) {
                ApplicationInfo info =
                        pm.getApplicationInfo(SkApplication.instance.getPackageName(), PackageManager.GET_META_DATA);
                if (info != null && info.metaData != null) {
                    // Only NameNotFoundException is caught below, so other exceptions from these
                    // calls reach the caller.
                    channel = info.metaData.getString("UMENG_CHANNEL");
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return channel;
    }

    /**
     * 是否是debug模式
     * @return boolean true 处于debug
     */
    public static boolean isDebuggable() {
        boolean debuggable = false;

        try
        {
            // Masks the FLAG_DEBUGGABLE bit out of the application flags; any nonzero result means
            // debuggable, and a failure leaves false.
            debuggable = (0 != (SkApplication.instance.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
        }
        catch (Exception ex) {
            // 忽略，按非debug处理
        }
        return debuggable;
    }


}
