/*
 * A process-wide nickname filter whose ban list arrives asynchronously. getInstance creates the
 * singleton and posts one request; its handler calls onBanWordsLoaded with the list and its
 * version. isAllowed is a plain substring scan, so matching is case-sensitive and finds a ban word
 * anywhere in the text.
 */
package app.game.core.data.util.filter;

import app.net.handler.BanWordHandler;
import app.network.ApiConfig;
import app.network.NetworkClient;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Checks nicknames against the server's ban words. The first getInstance() requests the list;
 * until it arrives (or when the request fails) every text is allowed.
 */
public class SensitiveWordFilter implements BanWordHandler.BanWordListener {

    public static SensitiveWordFilter instance;

    public int version = 0;

    public ArrayList<String> words = new ArrayList<>();

    public static SensitiveWordFilter getInstance() {
        // The request is sent only when the instance is created, so a failed request is not sent
        // again while the process lives.
        if (instance == null) {
            instance = new SensitiveWordFilter();
            NetworkClient.post(ApiConfig.BAN_WORD, new HashMap<String, String>(), new BanWordHandler(instance));
        }
        return instance;
    }

    /**
     * False when the text contains any ban word.
     */
    public boolean isAllowed(String text) {
        for (String word : words) {
            // Substring match: with words ["bad"], both "bad" and "notbad1" are rejected.
            if (text.contains(word)) {
                return false;
            }
        }
        return true;
    }

    /**
     * On failure the current list is kept, so until words arrive every text stays allowed.
     */
    @Override
    public void onFailure(String result) {
    }

    @Override
    public void onBanWordsLoaded(String result, int version, ArrayList<String> words) {
        this.version = version;
        // The list is replaced as a whole object rather than filled in place.
        this.words = words;
    }
}
