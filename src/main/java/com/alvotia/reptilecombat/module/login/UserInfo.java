/*
 * Holds a user's profile as public mutable fields, with three login-type codes and a string key
 * for each field. Every String field starts non-null: most are empty and the nickname is "snake".
 * login_type starts at 1, which is LOGIN_TYPE_VISITOR, and the other numeric fields start at zero.
 */
package com.alvotia.reptilecombat.module.login;

public class UserInfo {
    public String avatar = "";
    public int login_type = 1;  //1,游客，2，QQ，3，微信登陆
    public String nickname = "snake";
    public String push_id = "";
    public String qq_uid = "";
    public int push_channel;
    public int register_platform;
    public long register_time;
    public long nickname_update_time;
    public String register_device_id = "";
    public int diamond; //钻石数量
    public int coin; //金币
    public String sid = "";
    public String uid = "";
    public int gender; //性别
    public int age; //年龄
    public String wechat_uid = "";


    /**
     * Codes that login_type is compared against. Nothing in this class checks the field, so any
     * int can be stored in it.
     */
    public static final int LOGIN_TYPE_VISITOR = 1;
    public static final int LOGIN_TYPE_QQ = 2;
    public static final int LOGIN_TYPE_WX = 3;

    /**
     * Each KEY_ string equals the name of the field it belongs to. For example, KEY_COIN is "coin"
     * for the coin field, so a key maps back to its field by name.
     */
    public static final String KEY_AVATAR = "avatar";
    public static final String KEY_LOGIN_TYPE = "login_type";
    public static final String KEY_NICKNAME = "nickname";
    public static final String KEY_PUSH_ID = "push_id";
    public static final String KEY_QQ_UID = "qq_uid";
    public static final String KEY_PUSH_CHANNEL = "push_channel";
    public static final String KEY_REGISTER_PLATFORM = "register_platform";
    public static final String KEY_NICKNAME_UPDATE_TIME = "nickname_update_time";
    public static final String KEY_REGISTER_TIME = "register_time";
    public static final String KEY_REGISTER_DEVICE_ID = "register_device_id";
    public static final String KEY_DIAMOND = "diamond";
    public static final String KEY_COIN = "coin";
    public static final String KEY_GENDER = "gender";
    public static final String KEY_AGE = "age";
    public static final String KEY_SID = "sid";
    public static final String KEY_UID = "uid";
    public static final String KEY_WECHAT_UID = "wechat_uid";
}
