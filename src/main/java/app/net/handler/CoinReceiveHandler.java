/*
 * Grants the daily coin reward and reports a message. The reward is decided locally on both paths:
 * if UserPrefs says today's coins were already collected, the listener gets the sorry text;
 * otherwise 10 coins are added, whether or not the request succeeded.
 */
package app.net.handler;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonObject;

import app.login.store.UserPrefs;

public class CoinReceiveHandler extends BaseResponseHandler {
	public CoinReceiveListener listener;

	public CoinReceiveHandler(CoinReceiveListener listener) {
		this.listener = listener;
	}

	@Override
	public void handleSuccess(JsonObject rsp) {
		JsonObject json = rsp.getAsJsonObject("data");
		String text =  json.get("text").getAsString() ;
		// The server's text is used only when it is non-empty and coins are granted; the
		// already-collected text replaces it.
		if (TextUtils.isEmpty(text)) text = "Successfully received";

		if (UserPrefs.isDailyCoinCollected()){
            text = "Sorry, you have collected Coins today, please come back tomorrow!";
        } else {
            UserPrefs.addCoin(10);
        }

		if (listener != null) {
			listener.showMessage(text);
		}
	}

	@Override
	public void handleFailure(String result,@Nullable JsonObject rsp) {
		String text ;
		if (UserPrefs.isDailyCoinCollected()){
            text = "Sorry, you have collected Coins today, please come back tomorrow!";
        } else {
            UserPrefs.addCoin(10);
            text = "Successfully received";
        }

		if (listener != null) {
			listener.showMessage(text);
		}
	}

	public interface CoinReceiveListener {
		void showMessage(@NonNull String message);
	}
}
