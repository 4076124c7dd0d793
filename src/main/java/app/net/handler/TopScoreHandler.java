/*
 * Reads the endless and challenge record holders from a top-score response and shows the one
 * matching the game-over panel's mode, with the name in titleView and the score in hintView. A
 * JSON null for either record leaves that mode with an empty name and a score of 0.
 */
package app.net.handler;

import androidx.annotation.Nullable;

import com.google.gson.JsonObject;

import app.ui.GameOverPanel;

public class TopScoreHandler extends BaseResponseHandler {

    /**
     * Must be a GameOverPanel, which handleSuccess casts to reach mode and view.
     */
    public TopScoreCallback callback;

    public TopScoreHandler(TopScoreCallback callback) {
        this.callback = callback;
    }

    public interface TopScoreCallback {

    }

    @Override
    public void handleSuccess(JsonObject jsonObject) {
        JsonObject data = jsonObject.get("data").getAsJsonObject();
        String nickName = "";
        int maxScore = 0;
        // The key must exist: only an explicit JSON null marks a missing record, since get on an
        // absent key returns null and isJsonNull would then throw.
        if (!data.get("endless_top_info").isJsonNull()) {
            JsonObject aboutMax = data.get("endless_top_info").getAsJsonObject();
            nickName = aboutMax.get("nickname").getAsString();
            maxScore = aboutMax.get("score").getAsInt();
        }

        String ChallengeNickName = "";
        int ChallengeMaxScore = 0;

        if (!data.get("challenge_top_info").isJsonNull()) {
            JsonObject aboutChallengeMax = data.get("challenge_top_info").getAsJsonObject();
            ChallengeNickName = aboutChallengeMax.get("nickname").getAsString();
            ChallengeMaxScore = aboutChallengeMax.get("score").getAsInt();
        }

        String currentModeNickName = nickName;
        int currentModeMaxScore = maxScore;

        GameOverPanel panel = (GameOverPanel) callback;
        // Mode 1 shows the endless record, any other mode the challenge record
        if (panel.mode != 1) {
            currentModeNickName = ChallengeNickName;
            currentModeMaxScore = ChallengeMaxScore;
        }

        // The title shows the record holder's name for the current mode, or empty text if there
        // is no record.
        panel.view.titleView.setText("" + currentModeNickName);
        // A score of 0 or less shows empty text; for example, no challenge record gives "" rather
        // than "0".
        panel.view.hintView.setText(currentModeMaxScore > 0 ? "" + currentModeMaxScore : "");

    }


    /**
     * Failure leaves both texts as they were.
     */
    @Override
    public void handleFailure(String message, @Nullable JsonObject jsonObject) {

    }


}
