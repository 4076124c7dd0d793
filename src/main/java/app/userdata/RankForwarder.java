/*
 * Caches raw ranking responses in "rank.a", the file RankManager restores from, updates the
 * manager's in-memory data, and forwards results and errors to the wrapped listener.
 */
package app.userdata;

import app.adapter.listeners.NetUtils;
import app.net.handler.RankingHandler;

public class RankForwarder implements RankingHandler.RankingCallback {

    public final RankManager rankManager;
    public final RankingHandler.RankingCallback listener;

    public RankForwarder(RankManager rankManager, RankingHandler.RankingCallback listener) {
        this.rankManager = rankManager;
        this.listener = listener;
    }

    @Override
    public void onRankingLoaded(RankingHandler.RankingData data, String responseJson) {
        // 保存到缓存
        NetUtils.writeUserFile("rank.a", responseJson);

        // 更新内存中的数据
        rankManager.rankInfo = data;

        listener.onRankingLoaded(data, responseJson);
    }

    @Override
    public void onError(String errorMsg) {
        // Errors leave both the cache file and rankInfo unchanged.
        listener.onError(errorMsg);
    }
}
