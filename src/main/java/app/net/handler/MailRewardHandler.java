/*
 * Finishes a mail reward request and updates the mail view. The listener must be a
 * MailView.RewardCallback; both paths cast it to reach the completion callback and the MailView
 * that holds the current mail. On success the attachments are credited locally and the mail is
 * removed. On failure a server error code decides whether to remove the mail or reload the list.
 */
package app.net.handler;

import androidx.annotation.Nullable;

import com.google.gson.JsonObject;
import com.alvotia.reptilecombat.module.home.mail.MailRewardDialogView;
import com.alvotia.reptilecombat.module.home.mail.MailView;
import com.alvotia.reptilecombat.module.net.entity.MailInfo;

import app.dialog.DialogUtils;
import app.prefs.MailStore;
import app.login.store.UserPrefs;
import app.display.ToastUtil;
import app.userdata.SkinManager;

public class MailRewardHandler extends BaseResponseHandler {

	public RewardListener listener;

	public long timestamp = -1;
	public int type;

	public MailRewardHandler(int type, long timestamp, RewardListener listener) {
		this.listener = listener;
		this.timestamp = timestamp;
		this.type = type;
	}

	@Override
	public void handleSuccess(JsonObject rsp) {
		if (listener != null) {
			// For public mails (type 1), the stored read time only moves forward, as in
			// MailClaimHandler.
			if (type == 1 && timestamp > MailStore.getPublicMailReadTime()) {
				MailStore.setPublicMailReadTime(timestamp);
			}

			final MailView.RewardCallback callback = (MailView.RewardCallback)listener;
			callback.completion.onComplete();
			callback.mailView.currentMail.rewarded = true;
			callback.mailView.currentMail.read = true;
			MailRewardDialogView dialogView = new MailRewardDialogView(callback.mailView.getContext(), callback.mailView.currentMail, true, null, callback.closeCallback);
			DialogUtils.showView(callback.mailView.getContext(), dialogView, 1, callback.new CloseCallback(dialogView));
			MailInfo mail = callback.mailView.currentMail;
			// Each attachment adds only its nonzero parts. For example, coin 50, diamond 0 and
			// skinId 7 add 50 coins and skin 7 and leave diamonds unchanged. Diamonds are added
			// directly to the diamond int in UserPrefs.prefs.
			if (mail.hasAnnexes()) {
				for (MailInfo.MailAttachment annex : mail.annexs) {
					if (annex.coin != 0) {
						UserPrefs.addCoin(annex.coin);
					}
					if (annex.diamond != 0) {
						UserPrefs.prefs.edit().putInt("diamond", UserPrefs.prefs.getInt("diamond", 0) + annex.diamond).commit();
					}
					if (annex.skinId != 0) {
						SkinManager.getInstance().addSkinId(annex.skinId);
						SkinManager.getInstance().saveSkinIds();
					}
				}
			} else {
				ToastUtil.showToast("Mail system error. No attachments, but the receive function...");
			}
			callback.mailView.removeMail(callback.mailView.currentMail);
		}
	}

	@Override
	public void handleFailure(String result,@Nullable JsonObject rsp) {
		// Stays 0 when rsp is null or has no data.err_code, which sends the switch to its default
		// branch.
		int err_code = 0;
		try {
			err_code =  rsp.get("data").getAsJsonObject().get("err_code").getAsInt();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (listener != null) {
			final MailView.RewardCallback callback = (MailView.RewardCallback)listener;
			callback.completion.onComplete();
			callback.mailView.currentMail.read = true;
			MailRewardDialogView dialogView = new MailRewardDialogView(callback.mailView.getContext(), callback.mailView.currentMail, false, result, callback.closeCallback);
			DialogUtils.showView(callback.mailView.getContext(), dialogView, 1, callback.new DismissCallback(dialogView));
			// Codes 1 and 2 mark the mail rewarded and remove it, code 4 only removes it, and any
			// other code reloads the adapter's mails and stores them.
			switch (err_code){
				case 1: case 2: callback.mailView.currentMail.rewarded = true; callback.mailView.removeMail(callback.mailView.currentMail); break;
				case 4: callback.mailView.removeMail(callback.mailView.currentMail); break;
				default :
					callback.mailView.loadMails(callback.mailView.mailAdapter.getData());
					MailStore.saveMails(callback.mailView.mailAdapter.getData());
					break;
			}
		}
	}
	public interface RewardListener {
	}
}
