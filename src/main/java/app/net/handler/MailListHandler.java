/*
 * Fetches the mail list and merges it with the stored mails through a chain of Rx steps that move
 * between schedulers. handleSuccess parses public and user mails on a computation thread, reads
 * stored mails on an io thread, then merges, sorts and dedupes them on computation. The result is
 * saved on io and finally delivered to the listener on the main thread. Any failure, including
 * errors raised in the first two steps, reaches the listener's onFailure on the main thread. Each
 * step is an inner class that holds the owning handler to reach its Gson and listener.
 */
package app.net.handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.alvotia.reptilecombat.module.net.entity.MailInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import app.prefs.MailStore;
import app.login.store.UserPrefs;

public class MailListHandler extends BaseResponseHandler {

	public MailListListener listener;

	public Gson gson = new Gson();

	public MailListHandler(MailListListener listener) {
		this.listener = listener;
	}

	@Override
	public void handleSuccess(JsonObject rsp) {
		// just(null) only triggers the chain; the work runs in MailParseSubscriber after observeOn
		// moves it to a computation thread.
		Observable.just(null).observeOn(Schedulers.computation())
				.subscribe(new MailParseSubscriber(this, rsp), new MailLoadErrorLogger(this));
	}

	@Override
	public void handleFailure(String result,@Nullable JsonObject rsp) {
		// Moving the message through the main-thread scheduler makes onFailure always run on the
		// main thread.
		Observable.just(result).observeOn(AndroidSchedulers.mainThread())
				.subscribe(new MailFailureNotifier(this));
	}

	public final class MailLoadErrorLogger implements rx.functions.Action1{
		public MailListHandler owner;
		public MailLoadErrorLogger(MailListHandler owner){
			this.owner = owner;
		}
		public void call(Object error)
		{
			Throwable e = (Throwable)error;
			e.printStackTrace();
			// Routes parse errors into handleFailure, which posts them to the listener on the main
			// thread.
			owner.handleFailure(e.toString(), null);
		}
	}

	public final class MailErrorLogger implements rx.functions.Action1{
		public MailListHandler owner;
		public MailErrorLogger(MailListHandler owner){
			this.owner = owner;
		}
		public void call(Object error)
		{
			Throwable e = (Throwable)error;
			e.printStackTrace();
			// Routes errors from the stored mail fetch step the same way MailLoadErrorLogger does.
			owner.handleFailure(e.toString(), null);
		}
	}


	public final class MailMerger implements rx.functions.Action1{
		public MailListHandler owner;

		public List<MailInfo> publicMails;
		public List<MailInfo> userMails;
		public List<MailInfo> systemMails;

		public MailMerger(MailListHandler owner, List<MailInfo> publicMails, List<MailInfo> userMails, List<MailInfo> systemMails){
			this.owner = owner;
			this.publicMails = publicMails;
			this.userMails = userMails;
			this.systemMails = systemMails;
		}

		public void call(Object m)
		{
			List<MailInfo> publics = publicMails;
			List<MailInfo> users = userMails;
			List<MailInfo> systems = systemMails;

			// Server mails get MARK_REMOTE and stored mails get MARK_LOCAL; the comparator uses
			// mark to order two copies that share an id.
			if(publics != null){
				for(MailInfo info : publics){
					info.mark = MailInfo.MARK_REMOTE;
				}
			}
			if(users != null){
				for(MailInfo info : users){
					info.mark = MailInfo.MARK_REMOTE;
				}
			}
			if(systems != null){
				for(MailInfo info : systems){
					info.mark = MailInfo.MARK_LOCAL;
				}
			}

			List<MailInfo> allmails = new ArrayList<MailInfo>();
			// A null list, such as a JSON null array in the response or nothing stored, is treated
			// as empty.
			if(publics == null){
				publics = new ArrayList<MailInfo>();
			}
			allmails.addAll(publics);
			if(users == null){
				users = new ArrayList<MailInfo>();
			}
			allmails.addAll(users);
			if(systems == null){
				systems = new ArrayList<MailInfo>();
			}
			allmails.addAll(systems);
			Collections.sort(allmails, new MailComparator());

			// 去重
			MailInfo lastMail = null;
			// Removes each mail for which isSameMail holds against the mail just before it.
			// lastMail advances even past removed mails, so a run such as A, A', A'' keeps only A,
			// the first copy in sorted order.
			Iterator<MailInfo> it = allmails.iterator();
			while (it.hasNext()) {
				MailInfo mail = it.next();
				if (mail.isSameMail(lastMail)) {
					it.remove();
				}
				lastMail = mail;
			}
			// Saving and the read time update happen on an io thread; the same list is passed both
			// as the item and as the constructor argument.
			Observable.just(allmails).observeOn(Schedulers.io()).subscribe(owner.new PublicMailSaver(owner, allmails));
		}

	}

	public final class MailFailureNotifier implements rx.functions.Action1{
		public MailListHandler owner;

		public MailFailureNotifier(MailListHandler owner){
			this.owner = owner;
		}

		public void call(Object m)
		{
			String result = (String)m;
			if(owner.listener != null) owner.listener.onFailure(result);
		}
	}

	public final class MailParseSubscriber implements rx.functions.Action1{
		public MailListHandler owner;

		public JsonObject json;

		public MailParseSubscriber(MailListHandler owner, JsonObject json){
			this.owner = owner;
			this.json = json;
		}

		public void call(Object m)
		{
			if (json != null) {
				JsonObject data = json.get("data").getAsJsonObject();

				// Both keys must exist under data. Gson turns each array into a MailInfo list, and
				// a JSON null yields a null list, which MailMerger treats as empty.
				List<MailInfo> publicMails = owner.gson.<List<MailInfo>>fromJson(data.get("public_mail").toString(), owner.new PublicMailType().getType());
				List<MailInfo> userMails = owner.gson.<List<MailInfo>>fromJson(data.get("user_mail").toString(), owner.new UserMailType().getType());

				Observable.just(null).observeOn(Schedulers.io())
						.subscribe(owner.new MailFetchSubscriber(owner,publicMails,userMails), owner.new MailErrorLogger(owner));
			}
		}
	}


	public final class MailFetchSubscriber implements rx.functions.Action1{
		public MailListHandler owner;

		public List<MailInfo> publicMails;
		public List<MailInfo> userMails;

		public MailFetchSubscriber(MailListHandler owner,List<MailInfo> publicMails, List<MailInfo> userMails){
			this.owner = owner;
			this.publicMails = publicMails;
			this.userMails = userMails;
		}

		public void call(Object m)
		{
			// Stored mails are read on an io thread before merging.
			List<MailInfo> systemMails = MailStore.getMails();

			Observable.just(null).observeOn(Schedulers.computation())
					.subscribe(owner.new MailMerger(owner, publicMails, userMails, systemMails));
		}

	}



	public final class PublicMailSaver implements rx.functions.Action1{
		public MailListHandler owner;

		public List mails;

		public PublicMailSaver(MailListHandler owner, List mails)
		{
			this.owner = owner;
			this.mails = mails;
		}

		public void call(Object m)
		{
			List<MailInfo> allmails = (List<MailInfo>)m;
			// For each public mail newer than MailStore.getLastPublicMailTime(), writes its
			// timestamp to last_public_mail_time in the current user's prefs.
			for (MailInfo mail : (List<MailInfo>)mails) {
				if (mail.type == 1) {
					if (mail.timestamp > MailStore.getLastPublicMailTime()) {
						long timestamp = mail.timestamp;
						MailStore.getPrefs(UserPrefs.getUid()).edit().putLong("last_public_mail_time", timestamp).commit();
					}
				}
			}
			// Mails are stored before the list is delivered on the main thread.
			MailStore.saveMails(allmails);
			Observable.just(mails).observeOn(AndroidSchedulers.mainThread())
					.subscribe(owner.new MailListDeliverer(owner));
		}
	}


	public final class MailListDeliverer implements rx.functions.Action1{
		public MailListHandler owner;

		public MailListDeliverer(MailListHandler owner){
			this.owner = owner;
		}

		public void call(Object m)
		{
			List mails = (List)m;

			if (owner.listener != null)
				owner.listener.onMailsLoaded((List<MailInfo>)mails);
		}
	}


	public interface MailListListener {
		public void onMailsLoaded(@NonNull List<MailInfo> mails);

		public void onFailure(@NonNull String result);
	}

	public class UserMailType extends TypeToken<ArrayList<MailInfo>>{}
	public class PublicMailType extends TypeToken<ArrayList<MailInfo>>{}

}
