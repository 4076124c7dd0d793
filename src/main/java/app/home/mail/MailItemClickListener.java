/*
 * Opens a mail's detail dialog when its row is tapped. On the first open only, it marks the mail
 * read, refreshes and saves the list, and may send a claim to the server. Only mails without
 * annexes are claimed here: system mails use MailEmptyCallback, and user mails use
 * MailDetailCallback so they leave the list once the claim completes.
 */
package app.home.mail;

import android.view.View;

import com.chad.library.adapter.base.listener.OnItemClickListener;

import app.adapter.listeners.NetUtils;
import app.dialog.DialogUtils;
import app.prefs.MailStore;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.alvotia.reptilecombat.module.home.mail.MailDetailDialogView;
import com.alvotia.reptilecombat.module.home.mail.MailView;
import com.alvotia.reptilecombat.module.net.entity.MailInfo;

public class MailItemClickListener implements OnItemClickListener {
    public final MailView mailView;

    public MailItemClickListener(MailView mailView) {
        this.mailView = mailView;
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        MailInfo mailInfo = mailView.mailAdapter.getData().get(position);
        MailDetailDialogView dialogView = new MailDetailDialogView(mailView.getContext(), mailInfo, mailView);
        DialogUtils.showView(mailView.getContext(), dialogView, 1, null);

        // The read flag makes this block run once per mail; later taps only show the dialog.
        if (!mailInfo.read) {
            mailInfo.read = true;
            mailView.loadMails(mailView.mailAdapter.getData());

            int type = mailInfo.type;
            if (type == MailInfo.TYPE_SYSTEM) {
                if (!mailInfo.hasAnnexes()) {
                    long publicMailReadTime = MailStore.getPublicMailReadTime();
                    long timestamp = mailInfo.timestamp;
                    // A system mail is claimed only if it is newer than the stored public read
                    // time: with a read time of 100, a timestamp of 150 is claimed and 100 is not.
                    if (publicMailReadTime < timestamp) {
                        NetUtils.claimMail(MailInfo.TYPE_SYSTEM, mailInfo.mail_id_xing, timestamp, mailView.new MailEmptyCallback());
                    }
                }
            } else if (type == MailInfo.TYPE_USER) {
                if (!mailInfo.hasAnnexes()) {
                    NetUtils.claimMail(MailInfo.TYPE_USER, mailInfo.mail_id_xing, mailInfo.timestamp, new MailDetailCallback(mailView, mailInfo));
                }
            }
            MailStore.saveMails(mailView.mailAdapter.getData());
        }
    }
}
