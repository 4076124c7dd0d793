/*
 * Keeps the local user profile in the "login_user" shared preferences: coins, uid, nickname, login
 * type, a daily coin marker and the full UserInfo record. Every write uses commit, so it is stored
 * synchronously before the method returns. loadUserInfo fills a UserInfo with defaults for missing
 * keys, but creates and persists a uid and a nickname when they are absent, so these stay stable
 * across later loads. saveUserInfo writes each field back.
 */
package app.login.store;

import android.content.Context;
import android.content.SharedPreferences;

import app.naming.NameGenerator;

import com.alvotia.reptilecombat.base.SkApplication;
import com.alvotia.reptilecombat.module.login.UserInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

public class UserPrefs {
    public static SharedPreferences prefs;

    static {
        // Runs on first use of the class, so SkApplication.instance must already be set by then.
        prefs = SkApplication.instance.getSharedPreferences("login_user", Context.MODE_PRIVATE);
    }

    public static void addCoin(int amount) {
        // With no stored coin the base is 30, as loadUserInfo reports for the same state.
        int current = prefs.getInt("coin", 30);

        // Negative amounts subtract, as a skin purchase passes minus its cost: with nothing
        // stored, addCoin(-10) stores 20.
        int total = current + amount;
        prefs.edit().putInt("coin", total).commit();
    }

    /**
     * 读取本地用户信息
     */
    public static UserInfo loadUserInfo() {
        UserInfo info = new UserInfo();
        info.uid = prefs.getString("uid", "-1");
        // "-1" is the default for a missing uid; ensureUid(null) then generates one and stores it.
        if (info.uid.equals("-1")) {
            info.uid = ensureUid(null);
        }

        info.nickname = prefs.getString("nickname", "NotNickName");
        if (info.nickname.equals("NotNickName")) {
            Random random = new Random();
            // roll is 1 to 5, so a generated name is tried four times in five. A roll of 5, or an
            // empty or placeholder result, falls back to "User" plus a number from 1 to 999999.
            int roll = random.nextInt(5) + 1;
            String nickname;
            if (roll <= 4) {
                nickname = NameGenerator.generate();
            } else {
                nickname = null;
            }

            if (nickname == null || nickname.equals("") || nickname.equals("NotNickName")) {
                nickname = "User" + (random.nextInt(999999) + 1);
            }

            // Persisted so the same nickname is returned by later loads.
            prefs.edit().putString("nickname", nickname).commit();
            info.nickname = nickname;
        }

        info.gender = prefs.getInt("gender", 0);
        info.age = prefs.getInt("age", 0);
        // When no avatar is stored, a skin index from 1 to 14 is drawn on each call and not saved,
        // so two loads can give different default paths; getAvatar returns "" for the same state.
        int skinIndex = (new Random()).nextInt(14) + 1;
        info.avatar = prefs.getString("avatar", "file:///android_asset/configImgs/skinb_" + skinIndex + "_head_user.png");
        info.register_time = prefs.getLong("register_time", 0L);
        info.register_device_id = prefs.getString("register_device_id", "");
        info.register_platform = prefs.getInt("register_platform", 0);
        info.qq_uid = prefs.getString("qq_uid", "");
        info.wechat_uid = prefs.getString("wechat_uid", "");
        info.coin = prefs.getInt("coin", 30);
        info.diamond = prefs.getInt("diamond", 0);
        info.nickname_update_time = prefs.getLong("nickname_update_time", 0L);
        info.push_channel = prefs.getInt("push_channel", 0);
        info.push_id = prefs.getString("push_id", "");
        // An unset type reads as 1 (visitor), as in getLoginType.
        info.login_type = prefs.getInt("login_type", UserInfo.LOGIN_TYPE_VISITOR);
        info.sid = prefs.getString("sid", "");
        return info;
    }

    /**
     * 获取头像，默认为空字符串
     */
    public static String getAvatar() {
        return prefs.getString("avatar", "");
    }

    /**
     * 存储账户信息
     */
    public static void saveUserInfo(UserInfo info) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("uid", info.uid);
        editor.putString("nickname", info.nickname);
        editor.putInt("gender", info.gender);
        editor.putInt("age", info.age);
        editor.putString("avatar", info.avatar);
        editor.putLong("register_time", info.register_time);
        editor.putString("register_device_id", info.register_device_id);
        editor.putInt("register_platform", info.register_platform);
        editor.putString("qq_uid", info.qq_uid);
        editor.putString("wechat_uid", info.wechat_uid);
        editor.putInt("coin", info.coin);
        editor.putInt("diamond", info.diamond);
        editor.putLong("nickname_update_time", info.nickname_update_time);
        editor.putInt("push_channel", info.push_channel);
        editor.putString("push_id", info.push_id);
        editor.putInt("login_type", info.login_type);
        editor.putString("sid", info.sid);
        editor.commit();
    }

    public static void setVisitorNick(String nick) {
        prefs.edit().putString("visitor_nick", nick).commit();
    }

    public static int getLoginType() {
        return prefs.getInt("login_type", UserInfo.LOGIN_TYPE_VISITOR);
    }

    public static String ensureUid(String uid) {
        // A given uid that is neither empty nor "-1" is kept. Otherwise a new one of the form
        // uid-<millis>-<a>-<b> is built, with a and b from 1 to 999999. Either way the result is
        // stored.
        if (uid == null || uid.equals("") || uid.equals("-1")) {
            Random random = new Random();
            int first = random.nextInt(999999) + 1;
            int second = random.nextInt(999999) + 1;
            uid = "uid-" + System.currentTimeMillis() + "-" + first + "-" + second;
        }

        prefs.edit().putString("uid", uid).commit();
        return uid;
    }

    public static void setNickname(String nickname) {
        prefs.edit().putString("nickname", nickname).commit();
    }

    /**
     * Compares calendar days in the default time zone of SimpleDateFormat. When the days differ,
     * the call also records now, so the first call on a new day returns false and later calls that
     * day return true. With no stored time, the default 0 never matches today.
     */
    public static boolean isDailyCoinCollected() {
        long lastCollected = prefs.getLong("Time_CollectedCoin", 0L);
        long now = System.currentTimeMillis();
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
        String lastDay = format.format(new Date(lastCollected));
        String today = format.format(new Date(now));
        if (lastDay.equals(today)) {
            return true;
        } else {
            prefs.edit().putLong("Time_CollectedCoin", now).commit();
            return false;
        }
    }

    public static String getUid() {
        String uid = prefs.getString("uid", "");
        // Unlike loadUserInfo, an empty stored uid is also replaced here.
        if (uid.equals("") || uid.equals("-1")) {
            uid = ensureUid(null);
        }

        return uid;
    }

    public static boolean isVisitor() {
        getLoginType();
        int loginType = getLoginType();
        return loginType == UserInfo.LOGIN_TYPE_VISITOR;
    }
}
