/*
 * Lazily created singleton holding the latest notice info, which stays null until NoticeForwarder
 * sets it; its cache key is "notice.a".
 */
package app.userdata;

import app.net.handler.ActivityHandler;
import app.stack.CachedJson;

public class NoticeManager extends CachedJson{

    public static NoticeManager getInstance() {
        if (instance == null) {
            instance=new NoticeManager();
        }
        return instance;
    }

    public static NoticeManager instance;

    public ActivityHandler.ActivityInfo noticeInfo;

    @Override
    public String getKey() {
        return "notice.a";
    }
}
