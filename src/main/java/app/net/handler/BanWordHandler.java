/*
 * Parses the banned word list and its version from a response, then passes both to the listener
 * together with the raw JSON; on failure only the message is forwarded.
 */
package app.net.handler;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;

public class BanWordHandler extends BaseResponseHandler {
    public BanWordListener listener;

    public BanWordHandler(BanWordListener listener) {
        this.listener = listener;
    }

    /**
     * Expects data.ban_word_version and data.words. Empty strings in words are dropped, so the
     * list can be shorter than the array. The listener is called without a null check, so it must
     * be set.
     */
    public static void parseBanWords(JsonObject json, BanWordListener listener) {
        JsonObject data = json.get("data").getAsJsonObject();
        int version = data.get("ban_word_version").getAsInt();
        ArrayList<String> word_list = new ArrayList<>();
        JsonArray banwordList = data.get("words").getAsJsonArray();
        int banSize =  banwordList.size();
        for (int i = 0; i < banSize  ; i ++) {
            String word = banwordList.get(i).getAsString();
            if (!TextUtils.isEmpty(word))
                word_list.add(word);
        }

        listener.onBanWordsLoaded(json.toString(), version, word_list);
    }

    @Override
    public void handleSuccess(JsonObject json) {
        parseBanWords(json, listener);
    }

    @Override
    public void handleFailure(String result,@Nullable JsonObject data) {
        listener.onFailure(result);
    }

    public interface BanWordListener {
        public void onFailure(String result);
        public void onBanWordsLoaded(String result, int version, ArrayList<String> words);
    }
}
