/*
 * Rx action that posts params to the mail reward URL on each call and ignores the emitted item.
 */
package app.net.action;

import app.network.ApiConfig;
import app.network.NetworkClient;
import app.net.handler.MailRewardHandler;

import java.util.HashMap;

import rx.functions.Action1;

public final class MailRewardAction implements Action1 {
    public HashMap params;
    public int type;
    public long timestamp;
    public MailRewardHandler.RewardListener listener;

    public MailRewardAction(HashMap params, int type, long timestamp, MailRewardHandler.RewardListener listener) {
        this.params = params;
        this.type = type;
        this.timestamp = timestamp;
        this.listener = listener;
    }

    @Override
    public void call(Object o) {
        // MailRewardHandler casts the listener to MailView.RewardCallback, so it must be that
        // type; type and timestamp decide whether the public mail read time is updated.
        NetworkClient.post(ApiConfig.mailRewardUrl, params, new MailRewardHandler(type, timestamp, listener));
    }
}
