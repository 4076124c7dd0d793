/*
 * Stores parsed activity notice info on NoticeManager and passes the same response to the wrapped
 * listener, writing no cache file. The listener is called without a null check, so it must be
 * non-null.
 */
package app.userdata;

import app.net.handler.ActivityHandler;

public class NoticeForwarder implements ActivityHandler.ActivityListener {

    public final NoticeManager noticeManager;
    public final ActivityHandler.ActivityListener listener;

    public NoticeForwarder(NoticeManager noticeManager, ActivityHandler.ActivityListener listener) {
        this.noticeManager = noticeManager;
        this.listener = listener;
    }

    @Override
    public void onActivityParsed(String responseJson, ActivityHandler.ActivityInfo info) {
        noticeManager.noticeInfo = info;
        listener.onActivityParsed(responseJson, info);
    }
}
