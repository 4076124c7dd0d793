/*
 * Holds request endpoints that are computed once, when the class loads, each as the base URL
 * followed by a fixed path. Because the fields are static finals built during class
 * initialisation, a change of base URL only takes effect in a new process. SkApplication.instance
 * must already be set when this class is first touched.
 */
package app.network;

import com.alvotia.reptilecombat.R;
import com.alvotia.reptilecombat.base.SkApplication;

/**
 * Request URLs: one base URL, from the system property "api.base.url" or else the setting
 * R.string.api_base_url, and a path per request.
 */
public class ApiConfig {
    /**
     * The system property wins over the string resource. The resource is still read even when the
     * property is set, because it is passed as the default argument.
     */
    public static final String BASE_URL = System.getProperty("api.base.url", SkApplication.instance.getString(R.string.api_base_url));

    /**
     * Every path starts with "/", so the base URL is expected to have no trailing slash; for
     * example, base "B" gives "B/xing/config_v3_android/index".
     */
    public static final String CONFIG = BASE_URL + "/xing/config_v3_android/index";
    public static final String LOGIN = BASE_URL + "/xing/login/index";
    public static final String RELOGIN = BASE_URL + "/xing/relogin/index";
    public static final String UPDATE_USER_INFO = BASE_URL + "/xing/update_user_info/index";
    public static final String SKIN_LIST_URL = BASE_URL + "/xing/get_user_skin/index";
    public static final String buySkinUrl = BASE_URL + "/xing/buy_skin/index";
    public static final String RANK_LIST = BASE_URL + "/xing/rank_list/index";
    public static final String SUBMIT_SCORE = BASE_URL + "/xing/submit_score/index";
    public static final String TOP_SCORE = BASE_URL + "/xing/top_score/index";
    public static final String shareInfoUrl = BASE_URL + "/xing/share_info/index";
    public static final String SHARE_IMAGE = BASE_URL + "/xing/share_image/index";
    public static final String ACTIVITY = BASE_URL + "/xing/get_latest_activity/index";
    public static final String activityReceiveUrl = BASE_URL + "/xing/activity_receive/index";
    public static final String mailListUrl = BASE_URL + "/xing/mail_list/index";
    public static final String mailClaimUrl = BASE_URL + "/xing/mail_claim/index";
    public static final String mailRewardUrl = BASE_URL + "/xing/mail_reward/index";
    public static final String uploadTokenUrl = BASE_URL + "/xing/upload_token/index";
    public static final String BAN_WORD = BASE_URL + "/xing/ban_word/index";
    public static final String UPDATE = BASE_URL + "/xing/check_update/index";
}
