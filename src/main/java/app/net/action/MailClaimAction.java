/*
 * Rx action that, whenever it is invoked, posts the stored params to the mail claim URL and passes
 * the response to a fresh MailClaimHandler built from type, timestamp and listener.
 */
package app.net.action;

import app.network.ApiConfig;
import app.network.NetworkClient;
import app.net.handler.MailClaimHandler;

import java.util.HashMap;

import rx.functions.Action1;

public final class MailClaimAction implements Action1 {
    public HashMap params;
    public int type;
    public long timestamp;
    public MailClaimHandler.CompletionListener listener;

    public MailClaimAction(HashMap params, int type, long timestamp, MailClaimHandler.CompletionListener listener) {
        this.params = params;
        this.type = type;
        this.timestamp = timestamp;
        this.listener = listener;
    }

    @Override
    public void call(Object o) {
        // The emitted item is ignored, and a new handler is built on each call, so the same action
        // can be run more than once.
        NetworkClient.post(ApiConfig.mailClaimUrl, params, new MailClaimHandler(type, timestamp, listener));
    }
}
