/*
 * Orders mails newest first so that duplicates sit next to each other for the dedupe pass in
 * MailListHandler.
 */
package app.net.handler;

import com.alvotia.reptilecombat.module.net.entity.MailInfo;

import java.util.Comparator;

public final class MailComparator implements Comparator<MailInfo> {

    @Override
    public int compare(MailInfo obj1, MailInfo obj2) {

        // Across types only the timestamp counts. Within a type, the higher mail_id_xing comes
        // first, and equal ids put the larger mark first.
        if (obj1.type != obj2.type)
            return Long.compare(obj2.timestamp, obj1.timestamp);

        if (obj1.mail_id_xing == obj2.mail_id_xing)
            return obj2.mark - obj1.mark;

        return Long.compare(obj2.mail_id_xing, obj1.mail_id_xing);    //越大的越靠前
    }
}
