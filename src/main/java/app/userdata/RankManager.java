/*
 * Keeps the current ranking data in a lazily created singleton. Its constructor replays the
 * "rank.a" cache through parseRankings, so the last saved rankings are available before any
 * network call.
 */
package app.userdata;

import android.text.TextUtils;

import app.adapter.listeners.NetUtils;
import app.net.handler.RankingHandler;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class RankManager {

    public static RankManager instance;

    // 当前排行数据，构造时从缓存恢复
    public RankingHandler.RankingData rankInfo = new RankingHandler.RankingData();

    // 初始化时从缓存加载数据
    public RankManager() {

        try {
            String cachedJson = NetUtils.readUserFile("rank.a");
            if (!TextUtils.isEmpty(cachedJson)) {
                JsonObject jsonObject = new JsonParser().parse(cachedJson).getAsJsonObject();
                // Any exception from reading or parsing is swallowed, leaving rankInfo as the
                // default empty RankingData.
                RankingHandler.parseRankings(jsonObject, new RankUpdateListener());
            }
        } catch (Exception e) {

        }
    }

    // 获取单例实例
    public static RankManager getInstance() {
        if (instance == null) {
            instance = new RankManager();
        }
        return instance;
    }

    public class RankUpdateListener implements RankingHandler.RankingCallback {
        @Override
        public void onRankingLoaded(RankingHandler.RankingData rankingData, String responseJson) {
            RankManager.this.rankInfo = rankingData;
        }

        @Override
        public void onError(String errorMsg) {

        }
    }
}
