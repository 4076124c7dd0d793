/*
 * Converts a ranking response into four ScoreInfo lists (endless kill, endless length, challenge
 * kill, challenge length) and hands them, with the raw JSON, to a RankingCallback. Success and
 * failure each make one callback call: handleSuccess runs the static parseRankings, and
 * handleFailure forwards only the message to onError. Because parseRankings is static, it can also
 * be called directly with any JsonObject of the same shape.
 */
package app.net.handler;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.alvotia.reptilecombat.module.net.entity.ScoreInfo;

import java.util.ArrayList;

public class RankingHandler extends BaseResponseHandler {
    public RankingCallback callback;

    public RankingHandler(RankingCallback callback) {
        this.callback = callback;
    }

    public interface RankingCallback {
        void onRankingLoaded(RankingData rankingData, String responseJson);
        void onError(String errorMessage);
    }

    /**
     * All four arrays must be present under data: a missing key makes get return null, and
     * getAsJsonArray then throws before the callback runs, so no partial result is delivered.
     * Entries keep the order of their response array.
     */
    public static void parseRankings(JsonObject jsonObject, RankingCallback callback) {
        JsonObject data = jsonObject.get("data").getAsJsonObject();
        JsonArray killTopJson = data.get("kill_top_list").getAsJsonArray();
        JsonArray lengthTopJson = data.get("length_top_list").getAsJsonArray();
        JsonArray challengeKillTopJson = data.get("challenge_kill_top_list").getAsJsonArray();
        JsonArray challengeLengthTopJson = data.get("challenge_length_top_list").getAsJsonArray();

        Gson gson = new Gson();
        ArrayList<ScoreInfo> killList = new ArrayList<>();
        ArrayList<ScoreInfo> lengthList = new ArrayList<>();
        ArrayList<ScoreInfo> challengeKillList = new ArrayList<>();
        ArrayList<ScoreInfo> challengeLengthList = new ArrayList<>();

        for (JsonElement item : killTopJson) {
            killList.add(gson.fromJson(item, ScoreInfo.class));
        }
        for (JsonElement item : lengthTopJson) {
            lengthList.add(gson.fromJson(item, ScoreInfo.class));
        }
        for (JsonElement item : challengeKillTopJson) {
            challengeKillList.add(gson.fromJson(item, ScoreInfo.class));
        }
        for (JsonElement item : challengeLengthTopJson) {
            challengeLengthList.add(gson.fromJson(item, ScoreInfo.class));
        }

        RankingData rankingData = new RankingData();
        rankingData.killList = killList;
        rankingData.lengthList = lengthList;
        rankingData.challengeKillList = challengeKillList;
        rankingData.challengeLengthList = challengeLengthList;

        // responseJson is the whole object re-serialized, not just data, so parsing it back yields
        // input of the shape parseRankings expects.
        callback.onRankingLoaded(rankingData, jsonObject.toString());
    }

    @Override
    public void handleSuccess(JsonObject jsonObject) {
        parseRankings(jsonObject, callback);
    }

    @Override
    public void handleFailure(String message, @Nullable JsonObject jsonObject) {
        callback.onError(message);
    }

    /**
     * The fields start as empty lists, but parseRankings replaces all four with its own lists.
     */
    public static class RankingData {
        public ArrayList<ScoreInfo> killList = new ArrayList<>();
        public ArrayList<ScoreInfo> lengthList = new ArrayList<>();
        public ArrayList<ScoreInfo> challengeKillList = new ArrayList<>();
        public ArrayList<ScoreInfo> challengeLengthList = new ArrayList<>();
    }
}
