/*
 * Checks MailComparator's ordering and how MailListHandler merges server mails with stored ones.
 * The keys helper turns each mail into type:id, adding L when mark is 1, so order and duplicates
 * can be compared as plain strings. User prefs are cleared first so stored mails from earlier
 * tests don't take part.
 */
package app.net.handler;

import static org.junit.Assert.*;

import com.alvotia.reptilecombat.TestSupport;
import com.alvotia.reptilecombat.module.net.entity.MailInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.adapter.listeners.NetUtils;
import app.prefs.MailStore;
import app.login.store.UserPrefs;
import server.GameApiServer;

@RunWith(RobolectricTestRunner.class)
public class MailListHandlerTest {
    static final GameApiServer server = TestSupport.server;

    @Before
    public void freshUser() {
        UserPrefs.prefs.edit().clear().commit();
    }

    /**
     * Builds a mail that sets only the fields the comparator and the merge read.
     */
    static MailInfo mail(int type, long id, long time, int mark) {
        MailInfo mail = new MailInfo();
        mail.type = type;
        mail.mail_id_xing = id;
        mail.timestamp = time;
        mail.mark = mark;
        return mail;
    }

    static List<String> keys(List<MailInfo> mails) {
        List<String> keys = new ArrayList<>();
        for (MailInfo mail : mails) keys.add(mail.type + ":" + mail.mail_id_xing + (mail.mark == 1 ? "L" : ""));
        return keys;
    }

    @Test
    public void comparatorPutsNewerFirstAcrossTypesAndHigherIdsWithinAType() {
        long day = 24L * 3600 * 1000;
        // The type 1 mail is 40 days newer, so it sorts first across types.
        List<MailInfo> mails = new ArrayList<>(Arrays.asList(mail(2, 1, 0, 2), mail(1, 1, 40 * day, 2)));
        mails.sort(new MailComparator());
        assertEquals(Arrays.asList("1:1", "2:1"), keys(mails));
        // For the same type and time, the higher id comes first; for equal ids, the mark 2 copy
        // sorts before the mark 1 copy.
        mails = new ArrayList<>(Arrays.asList(mail(2, 1, 0, 1), mail(2, 3, 0, 2), mail(2, 1, 0, 2)));
        mails.sort(new MailComparator());
        assertEquals(Arrays.asList("2:3", "2:1", "2:1L"), keys(mails));
    }

    @Test
    public void mailListMergesStoredMailsSortsAndDropsDuplicates() {
        // Two stored mails: a read one with type 2 and id 1, which the server list also holds, and
        // id 9 at time 1, which the server list doesn't.
        MailInfo read = mail(2, 1, 1736899200000L, 2);
        read.read = true;
        MailStore.saveMails(Arrays.asList(read, mail(2, 9, 1L, 2)));
        List<List<MailInfo>> loaded = new ArrayList<>();
        NetUtils.requestMailList(new MailListHandler.MailListListener() {
            public void onMailsLoaded(List<MailInfo> mails) {
                loaded.add(mails);
            }

            public void onFailure(String result) {
                fail(result);
            }
        });
        TestSupport.waitUntil(() -> !loaded.isEmpty());
        // The merged list holds each type and id once, with type 2 before type 1 and higher ids
        // first within a type; stored mail 9 comes back with mark 1.
        assertEquals(Arrays.asList("2:9L", "2:3", "2:2", "2:1", "1:2", "1:1"), keys(loaded.get(0)));
        // The saved last public mail time is the server's timestamp, not the time of either stored
        // mail.
        assertEquals(1736294400000L, MailStore.getLastPublicMailTime());
        // The merged list is also written back to the store in the same order.
        assertEquals(keys(loaded.get(0)), keys(MailStore.getMails()));
    }
}
