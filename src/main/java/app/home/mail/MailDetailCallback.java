/*
 * Completion listener for claiming a user mail: once the claim finishes, the mail it was built
 * with is removed from the mail list view.
 */
package app.home.mail;

import app.net.handler.MailClaimHandler.CompletionListener;

import com.alvotia.reptilecombat.module.home.mail.MailView;
import com.alvotia.reptilecombat.module.net.entity.MailInfo;

public class MailDetailCallback implements CompletionListener {
    public final MailView mailView;
    public final MailInfo mailInfo;

    public MailDetailCallback(MailView mailView, MailInfo mailInfo) {
        this.mailView = mailView;
        this.mailInfo = mailInfo;
    }

    @Override
    public void onComplete() {
        mailView.removeMail(mailInfo);
    }
}
