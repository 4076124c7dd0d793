package app.net.action;

import app.network.ApiConfig;
import app.network.NetworkClient;
import app.net.handler.MailListHandler;

import java.util.HashMap;

import rx.functions.Action1;

public final class MailListRetryAction implements Action1 {
    public HashMap cache;
    public MailListHandler.MailListListener listener;

    public MailListRetryAction(HashMap cache, MailListHandler.MailListListener listener){
        this.cache = cache;
        this.listener = listener;
    }

    @Override
    public void call(Object o) {
        NetworkClient.post(ApiConfig.mailListUrl, cache, new MailListHandler(listener));
    }
}
