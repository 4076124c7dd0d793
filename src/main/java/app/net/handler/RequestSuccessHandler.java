/*
 * Calls the listener's onSuccess after every response, success or failure, and ignores the
 * response body.
 */
package app.net.handler;

import androidx.annotation.Nullable;

import com.google.gson.JsonObject;

public class RequestSuccessHandler extends BaseResponseHandler {
	public SuccessListener listener;

	public RequestSuccessHandler(SuccessListener listener) {
		this.listener = listener;
	}

	@Override
	public void handleSuccess(JsonObject rsp) {
		if (listener != null) {
			listener.onSuccess();
		}
	}

	@Override
	public void handleFailure(String result,@Nullable JsonObject rsp) {
		// Failure also reports onSuccess, so the listener cannot tell the two outcomes apart, and
		// the failure message is dropped.
		if (listener != null) {
			listener.onSuccess();
		}
	}

	public interface SuccessListener {
		public void onSuccess();
	}
}
