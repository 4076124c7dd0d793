/*
 * Turns a rank response into the status text of a game-over view: code 200 with a non-empty rank
 * shows the defeated-players sentence, while any other code or a request failure shows the failure
 * text.
 */
package app.net.handler;

import androidx.annotation.Nullable;

import com.google.gson.JsonObject;
import com.alvotia.reptilecombat.ui.GameOverView;

public class RankDisplayHandler extends BaseResponseHandler {


    /**
     * Must actually be a GameOverView.RankCallback, because both handler methods cast it to reach
     * the view's rankStatus.
     */
    public RankDisplayCallback callback;

    public RankDisplayHandler(RankDisplayCallback callback) {
        this.callback = callback;
    }

    public interface RankDisplayCallback {

    }

    @Override
    public void handleSuccess(JsonObject jsonObject) {
        // A null object falls through to the failure text; a non-null object must carry code, and
        // on 200 also data.rank, or the lookups throw.
        if (jsonObject != null && jsonObject.get("code").getAsInt() == 200) {
            JsonObject data = jsonObject.get("data").getAsJsonObject();
            String rank = data.get("rank").getAsString();
            GameOverView.RankCallback rankCallback = (GameOverView.RankCallback) callback;
            // An empty rank leaves the current text untouched
            if (!rank.equals("")) {
                rankCallback.gameOverView.rankStatus.setText("You have defeated " + rank + " of players!");
            }
        } else {
            ((GameOverView.RankCallback) callback).gameOverView.rankStatus.setText("Failed to get ranking!");
        }
    }

    @Override
    public void handleFailure(String message, @Nullable JsonObject jsonObject) {
        ((GameOverView.RankCallback) callback).gameOverView.rankStatus.setText("Failed to get ranking!");
    }
}
