/*
 * Per-user mail storage in SharedPreferences. The file name is "mail_" plus the login UID, and it
 * holds the mail list as one Gson JSON string alongside two timestamps. Every accessor calls
 * getPrefs with the current UID, which reopens the file when the user changes and otherwise reuses
 * the cached instance.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.login.store.UserPrefs;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvotia.reptilecombat.base.SkApplication;
import com.alvotia.reptilecombat.module.net.entity.MailInfo;

import java.util.ArrayList;
import java.util.List;

public class MailStore {

    public static SharedPreferences prefs;

    public static String currentUser;

    public static final Gson gson = new Gson();

    /**
     * A null currentUser throws inside equals, and that is treated as a user change. A null user
     * opens "mail_null".
     */
    public static SharedPreferences getPrefs(@Nullable String user) {
        boolean same = false;
        try {
            same = currentUser.equals(user);
        } catch (NullPointerException e) { /* ignore */ }
        currentUser = user;
        // Reopens when the user differs or when nothing is cached yet.
        if (!same || prefs == null) {
            prefs = SkApplication.instance.getSharedPreferences("mail_" + user, Context.MODE_PRIVATE);
        }
        return prefs;
    }

    public static long getLastPublicMailTime() {
        // Defaults to 0 when the key was never stored.
        return getPrefs(UserPrefs.getUid()).getLong("last_public_mail_time", 0);
    }

    public static void setPublicMailReadTime(long time) {
        // commit() writes to disk synchronously before returning.
        getPrefs(UserPrefs.getUid()).edit().putLong("public_mail_read_time", time).commit();
    }

    public static long getPublicMailReadTime() {
        return getPrefs(UserPrefs.getUid()).getLong("public_mail_read_time", 0);
    }

    @NonNull
    public static List<MailInfo> getMails() {
        // A missing key yields an empty list; malformed JSON is printed and also yields an empty
        // list.
        String jsonStr = getPrefs(UserPrefs.getUid()).getString("mail", null);
        if (jsonStr == null) {
            return new ArrayList<>();
        }

        try {
            return gson.fromJson(jsonStr, new MailListType().getType());
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return new ArrayList<>();
    }

    public static boolean hasMails() {
        // True once saveMails has stored anything, even an empty list.
        return getPrefs(UserPrefs.getUid()).contains("mail");
    }

    public static void saveMails(List<MailInfo> mails) {
        getPrefs(UserPrefs.getUid()).edit().putString("mail", gson.toJson(mails)).commit();
    }

    /**
     * Captures the generic ArrayList<MailInfo> type so Gson can rebuild the list elements as
     * MailInfo.
     */
    public static class MailListType extends TypeToken<ArrayList<MailInfo>> {
    }

}
