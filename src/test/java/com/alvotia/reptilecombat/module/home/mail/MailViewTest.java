/*
 * Tests the mail panel against the local server's mail list and the MailStore kept in preferences.
 * open(stored...) seeds MailStore, resets SkinManager, runs loading into home and opens the panel;
 * showMails waits until the server's "Rank reward" mail is listed with mark 2, then lets the list
 * settle. Helpers look up mails by title in the adapter data, click their rows, and wait for a
 * reward dialog that replaces an earlier one. The tests cover merging and order, reading, single
 * and one-click claims, MailInfo rules, reward failure codes, matching by id and type, and list
 * updates held back during layout.
 */
package com.alvotia.reptilecombat.module.home.mail;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvotia.reptilecombat.R;
import com.alvotia.reptilecombat.TestSupport;
import com.alvotia.reptilecombat.activity.HomeActivity;
import com.alvotia.reptilecombat.activity.LoadingActivity;
import com.alvotia.reptilecombat.base.SkApplication;
import com.alvotia.reptilecombat.module.net.entity.MailInfo;
import com.google.gson.Gson;
import com.google.gson.JsonParser;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import app.login.store.UserPrefs;
import app.net.handler.MailRewardHandler;
import app.prefs.MailStore;
import app.userdata.SkinManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.GameApiServer;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class MailViewTest {
    static final GameApiServer server = TestSupport.server;
    HomeActivity home;
    MailView mails;

    static MailInfo mail(String json) {
        // Gson's fromJson(String) parses leniently, which lets the tests write unquoted keys and
        // single-quoted strings.
        return new Gson().fromJson(json, MailInfo.class);
    }

    void open(MailInfo... stored) {
        UserPrefs.prefs = SkApplication.instance.getSharedPreferences("login_user", Context.MODE_PRIVATE);
        // Nulling the singleton keeps skins granted by an earlier test out of this one.
        SkinManager.instance = null;
        // The stored mails are saved before loading, so the panel has to merge them with the
        // server's list.
        MailStore.saveMails(Arrays.asList(stored));
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        Intent[] next = new Intent[1];
        TestSupport.waitUntil(() -> (next[0] = Shadows.shadowOf(loading).getNextStartedActivity()) != null);
        home = Robolectric.buildActivity(HomeActivity.class, next[0]).setup().get();
        showMails();
    }

    void showMails() {
        home.findViewById(R.id.button_mail).performClick();
        mails = (MailView) home.panelContainer.getChildAt(home.panelContainer.getChildCount() - 1);
        // The server mail shows up only after the asynchronous fetch, and its mark reaches 2 only
        // after that.
        TestSupport.waitUntil(() -> titles(mails.mailAdapter.getData()).contains("Rank reward") && find("Rank reward").mark == 2);
        TestSupport.settle(300);
    }

    static List<String> titles(List<MailInfo> list) {
        return list.stream().map(m -> m.title).collect(Collectors.toList());
    }

    MailInfo find(String title) {
        // A title that is not in the list gives indexOf -1, and get then throws.
        return mails.mailAdapter.getData().get(titles(mails.mailAdapter.getData()).indexOf(title));
    }

    View row(String title) {
        TestSupport.settle(100);
        // The row must already be laid out, because findViewHolderForAdapterPosition returns null
        // for an unbound position.
        return mails.recyclerView.findViewHolderForAdapterPosition(mails.mailAdapter.getData().indexOf(find(title))).itemView;
    }

    Dialog open(String title) {
        row(title).performClick();
        return ShadowDialog.getLatestDialog();
    }

    static Dialog rewardDialog(Dialog before) {
        // Passing null on the first call accepts any dialog that has a rewardList.
        TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().findViewById(R.id.rewardList) != null);
        return ShadowDialog.getLatestDialog();
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void listsServerMailsMergedWithStored() {
        open(mail("{mail_id:99,mail_type:2,title:'Stored',add_time:5,attachment:[{type:1,coin:40}]}"));
        // The stored mail is listed first, followed by the server's mails in the order the server
        // gave.
        assertEquals(Arrays.asList("Stored", "Notice", "Rank reward", "A gift for you", "New season", "Welcome"), titles(mails.mailAdapter.getData()));
        assertEquals(6, mails.recyclerView.getChildCount());
        // The stored mail carries an unclaimed coin attachment and shows the plain dot, while
        // Notice shows the red dot instead.
        assertEquals(View.VISIBLE, row("Stored").findViewById(R.id.tk_mail_item_dot).getVisibility());
        assertEquals(View.GONE, row("Notice").findViewById(R.id.tk_mail_item_dot).getVisibility());
        assertEquals(View.VISIBLE, row("Notice").findViewById(R.id.tk_mail_item_red_dot).getVisibility());
        assertEquals("Notice", ((TextView) row("Notice").findViewById(R.id.tk_mail_item_title)).getText().toString());
    }

    @Test
    public void readMarksReadAndReports() {
        open();
        Dialog detail = open("New season");
        assertEquals("New season", text(detail, R.id.detail_title));
        assertEquals("I got it", text(detail, R.id.confirm_btn));
        assertTrue(find("New season").read);
        // The public mail read time is updated asynchronously to the value the server reports.
        TestSupport.waitUntil(() -> MailStore.getPublicMailReadTime() == 1736294400000L);
        assertTrue(MailStore.getMails().stream().anyMatch(m -> m.title.equals("New season") && m.read));
        assertEquals(View.GONE, row("New season").findViewById(R.id.tk_mail_item_red_dot).getVisibility());
        detail.findViewById(R.id.confirm_btn).performClick();
        TestSupport.waitUntil(() -> !detail.isShowing());
        // Opening Notice is expected to remove it from both the store and the adapter.
        open("Notice");
        TestSupport.waitUntil(() -> !titles(MailStore.getMails()).contains("Notice"));
        TestSupport.waitUntil(() -> !titles(mails.mailAdapter.getData()).contains("Notice"));
        mails.findViewById(R.id.iv_back).performClick();
        TestSupport.waitUntil(() -> home.panelContainer.getChildCount() == 0);
        // Reopening the panel checks that the removal and the read flag were persisted, not only
        // held in memory.
        showMails();
        assertFalse(titles(mails.mailAdapter.getData()).contains("Notice"));
        assertTrue(find("New season").read);
    }

    @Test
    public void claimCreditsAttachmentsAndShowsRewardDialog() {
        open();
        Dialog detail = open("A gift for you");
        assertEquals("Receive", text(detail, R.id.confirm_btn));
        // The gift mail has two attachments, and the reward dialog lists both.
        assertEquals(2, ((RecyclerView) detail.findViewById(R.id.attachment_group)).getAdapter().getItemCount());
        detail.findViewById(R.id.confirm_btn).performClick();
        Dialog reward = rewardDialog(detail);
        assertEquals("领取成功", text(reward, R.id.titleText));
        assertEquals(2, ((RecyclerView) reward.findViewById(R.id.rewardList)).getAdapter().getItemCount());
        // The two attachments give 5 diamonds and skin 3.
        assertEquals(5, UserPrefs.prefs.getInt("diamond", 0));
        assertTrue(SkinManager.getInstance().skinIds.contains(3));
        assertFalse(titles(MailStore.getMails()).contains("A gift for you"));
        reward.findViewById(R.id.confirmBtn).performClick();
        TestSupport.waitUntil(() -> !reward.isShowing());
        TestSupport.waitUntil(() -> !titles(mails.mailAdapter.getData()).contains("A gift for you"));
        mails.findViewById(R.id.iv_back).performClick();
        TestSupport.waitUntil(() -> home.panelContainer.getChildCount() == 0);
        showMails();
        assertFalse(titles(mails.mailAdapter.getData()).contains("A gift for you"));
    }

    @Test
    public void oneClickClaimsEveryClaimableMailInTurn() {
        open();
        int coins = UserPrefs.loadUserInfo().coin;
        mails.claimAllButton.performClick();
        Dialog reward = null;
        // Three mails can be claimed, and each shows its own reward dialog; confirming it leads to
        // the next one, and passing the previous dialog makes the wait require a new one.
        for (int i = 0; i < 3; i++) {
            reward = rewardDialog(reward);
            assertEquals("领取成功", text(reward, R.id.titleText));
            reward.findViewById(R.id.confirmBtn).performClick();
        }
        // Only the two mails without attachments remain, and the claims add 150 coins in total.
        TestSupport.waitUntil(() -> titles(mails.mailAdapter.getData()).equals(Arrays.asList("Notice", "New season")));
        assertEquals(coins + 150, UserPrefs.loadUserInfo().coin);
        assertEquals(5, UserPrefs.prefs.getInt("diamond", 0));
        assertTrue(SkinManager.getInstance().skinIds.contains(3));
    }

    @Test
    public void mailInfoRules() {
        MailInfo none = mail("{mail_id:1,mail_type:1}"), empty = mail("{mail_id:1,mail_type:2,attachment:[]}");
        MailInfo annexed = mail("{mail_id:2,mail_type:1,attachment:[{type:1,coin:5}]}");
        assertFalse(none.hasAnnexes());
        assertFalse(empty.hasAnnexes());
        assertTrue(annexed.hasAnnexes());
        // An unread mail needs attention even without attachments; once read, it needs attention
        // only while an attachment is unclaimed.
        assertTrue(none.needsAttention());
        none.read = annexed.read = true;
        assertFalse(none.needsAttention());
        assertTrue(annexed.needsAttention());
        annexed.rewarded = true;
        assertFalse(annexed.needsAttention());
        // Mails match when id and type are equal, whatever their titles; a different type, a
        // different id or null does not match.
        assertTrue(none.isSameMail(mail("{mail_id:1,mail_type:1,title:'other'}")));
        assertFalse(none.isSameMail(empty));
        assertFalse(none.isSameMail(annexed));
        assertFalse(none.isSameMail(null));
    }

    @Test
    public void rewardFailureCodesDropOrKeepTheMail() {
        open();
        String[] titles = {"Rank reward", "A gift for you", "Welcome", "New season"};
        // Codes 1 and 2 mark the mail rewarded, while code 4 and a null body do not; the first
        // three drop the mail from the store and only the null case keeps it.
        String[] codes = {"{data:{err_code:1}}", "{data:{err_code:2}}", "{data:{err_code:4}}", null};
        int[] completed = {0};
        for (int i = 0; i < 4; i++) {
            MailInfo target = find(titles[i]);
            // The handler's callback acts on currentMail, so it is set to the target first.
            mails.currentMail = target;
            new MailRewardHandler(target.type, target.timestamp, mails.new RewardCallback(() -> completed[0]++, null))
                    .handleFailure("Claim failed", codes[i] == null ? null : JsonParser.parseString(codes[i]).getAsJsonObject());
            // The completion callback runs once per failure, whatever the code.
            assertEquals(i + 1, completed[0]);
            assertEquals("领取失败", text(ShadowDialog.getLatestDialog(), R.id.titleText));
            assertEquals("Claim failed", text(ShadowDialog.getLatestDialog(), R.id.messageText));
            assertEquals(i < 2, target.rewarded);
            assertTrue(target.read);
            assertEquals(i == 3, titles(MailStore.getMails()).contains(titles[i]));
        }
        // The kept mail is stored as read.
        assertTrue(MailStore.getMails().get(titles(MailStore.getMails()).indexOf("New season")).read);
    }

    @Test
    public void removeAndClaimFindMailsByIdAndType() throws Exception {
        open();
        List<MailInfo> list = new ArrayList<>(Arrays.asList(mail("{mail_id:5,mail_type:2,title:'a'}"),
                mail("{mail_id:5,mail_type:2,title:'copy'}"), mail("{mail_id:5,mail_type:1,title:'public'}")));
        // Two entries share id 5 and type 2, and a third shares the id only.
        mails.loadMails(list);
        TestSupport.waitUntil(() -> mails.mailAdapter.getData().size() == 3);
        // Removing by id and type drops both type-2 entries and leaves only the public one in the
        // store.
        mails.removeMail(mail("{mail_id:5,mail_type:2}"));
        assertEquals(Arrays.asList("public"), titles(MailStore.getMails()));

        int[] ran = {0};
        // claimAttachment resolves the argument to the list's own object with the same id and
        // type, and that object has no attachments.
        mails.claimAttachment(mail("{mail_id:5,mail_type:1}"), () -> ran[0]++);
        assertSame(list.get(2), mails.currentMail);
        TestSupport.waitUntil(() -> "No mail attachments".equals(ShadowToast.getTextOfLatestToast()));
        // An id that is not in the list leaves currentMail null and gives an error toast.
        mails.claimAttachment(mail("{mail_id:77,mail_type:1}"), () -> ran[0]++);
        assertNull(mails.currentMail);
        TestSupport.waitUntil(() -> ShadowToast.getTextOfLatestToast().startsWith("There was an error in the mailing list"));
        list.get(2).annexs = Arrays.asList(new MailInfo.MailAttachment());
        list.get(2).rewarded = true;
        // A mail that has an attachment but is already rewarded gets the "have been received"
        // toast; the callback still runs, making three calls in all.
        mails.claimAttachment(list.get(2), () -> ran[0]++);
        TestSupport.waitUntil(() -> "Mail attachments have been received".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3, ran[0]);

        Field layoutCounter = RecyclerView.class.getDeclaredField("mLayoutOrScrollCounter");
        layoutCounter.setAccessible(true);
        // Setting RecyclerView's private layout counter to 1 makes it report that it is computing
        // layout, and loadMails must not replace the data then; once the counter is back to 0, the
        // new list appears.
        layoutCounter.setInt(mails.recyclerView, 1);
        mails.loadMails(Arrays.asList(mail("{mail_id:8,mail_type:2,title:'late'}")));
        TestSupport.settle(300);
        assertNotEquals(Arrays.asList("late"), titles(mails.mailAdapter.getData()));
        layoutCounter.setInt(mails.recyclerView, 0);
        TestSupport.waitUntil(() -> titles(mails.mailAdapter.getData()).equals(Arrays.asList("late")));
    }
}
