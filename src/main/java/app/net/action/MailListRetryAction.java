/*
 * Rx action that behaves the same as MailListAction: each call posts params to the mail list URL
 * with a new MailListHandler that reports to the given listener, and the emitted item is ignored.
 */
package app.net.action;

import app.network.ApiConfig;
import app.network.NetworkClient;
import app.net.handler.MailListHandler;

import java.util.HashMap;

import rx.functions.Action1;

public final class MailListRetryAction implements Action1 {
    public HashMap params;
    public MailListHandler.MailListListener listener;

    public MailListRetryAction(HashMap params, MailListHandler.MailListListener listener){
        this.params = params;
        this.listener = listener;
    }

    @Override
    public void call(Object o) {
        NetworkClient.post(ApiConfig.mailListUrl, params, new MailListHandler(listener));
    }
}
