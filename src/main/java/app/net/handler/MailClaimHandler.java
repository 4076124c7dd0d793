/*
 * Completes a mail claim request, with success and failure behaving the same. For public mails
 * (type 1) the stored public read time moves forward to this mail's timestamp, and then the
 * listener is told the claim is complete.
 */
package app.net.handler;

import androidx.annotation.Nullable;

import com.google.gson.JsonObject;

import app.prefs.MailStore;

public class MailClaimHandler extends BaseResponseHandler {

	public CompletionListener listener;

	public long timestamp = -1;
	public int type;

	public MailClaimHandler(int type, long timestamp, CompletionListener listener) {
		this.listener = listener;
		this.timestamp = timestamp;
		this.type = type;
	}

	@Override
	public void handleSuccess(JsonObject rsp) {
		if (listener != null) {
			// The read time only moves forward: a stored 300 with timestamp 500 becomes 500, while
			// a stored 600 stays 600. Nothing happens at all without a listener.
			if (type == 1 && timestamp > MailStore.getPublicMailReadTime()) {
				MailStore.setPublicMailReadTime(timestamp);
			}
			listener.onComplete();
		}
	}

	@Override
	public void handleFailure(String result,@Nullable JsonObject rsp) {
		if (listener != null) {
			if (type == 1 && timestamp > MailStore.getPublicMailReadTime()) {
				MailStore.setPublicMailReadTime(timestamp);
			}
			listener.onComplete();
		}
	}

	public interface CompletionListener {
		public void onComplete();
	}
}
