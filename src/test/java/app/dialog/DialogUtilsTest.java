/*
 * Robolectric tests for DialogUtils on a real HomeActivity: which callback each message button
 * fires, which empty texts are hidden, and that nothing is shown while the app is in the
 * background.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.alvotia.reptilecombat.R;
import com.alvotia.reptilecombat.TestSupport;
import com.alvotia.reptilecombat.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import server.GameApiServer;

@RunWith(RobolectricTestRunner.class)
public class DialogUtilsTest {
    static final GameApiServer server = TestSupport.server;
    final StringBuilder heard = new StringBuilder();

    Dialog show(Activity a, String message, String title, String b1, String b2, String b3) {
        // The callbacks append 1, 2 and 3, so the order of digits in heard shows which callback
        // each button fired.
        DialogUtils.showMessageDialog(a, message, title, b1, b2, b3, () -> heard.append(1), new DialogActions() {
            public void onConfirm() { heard.append(3); }
            public void onCancelled() { heard.append(2); }
        });
        return ShadowDialog.getLatestDialog();
    }

    static int visibility(Dialog d, int id) {
        return d.findViewById(id).getVisibility();
    }

    @Test
    public void eachMessageButtonClosesTheDialogAndCallsItsCallback() {
        HomeActivity a = Robolectric.buildActivity(HomeActivity.class).setup().get();
        for (int id : new int[]{R.id.dialog_button1, R.id.dialog_button2, R.id.dialog_button3}) {
            Dialog d = show(a, "Message", "Title", "One", "Two", "Three");
            d.findViewById(id).performClick();
            // The dialog may not close within the click itself, so the loop waits until it is gone
            // before showing the next one.
            TestSupport.waitUntil(() -> !d.isShowing());
        }
        assertEquals("123", heard.toString());
    }

    @Test
    public void emptyTextsAreHidden() {
        HomeActivity a = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Both "" and null count as empty: the title and buttons 2 and 3 must be hidden.
        Dialog d = show(a, "Message", "", "OK", null, "");
        assertEquals(View.VISIBLE, visibility(d, R.id.dialog_message));
        assertEquals(View.GONE, visibility(d, R.id.dialog_title));
        assertEquals(View.VISIBLE, visibility(d, R.id.dialog_button1));
        assertEquals(View.GONE, visibility(d, R.id.dialog_button2));
        assertEquals(View.GONE, visibility(d, R.id.dialog_button3));
    }

    @Test
    public void nothingIsShownWhileTheAppIsInTheBackground() {
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
        // Stopping the only started activity leaves SkApplication with no started activities.
        // reset clears the latest dialog, so only dialogs shown after this point are checked.
        c.pause().stop();
        ShadowDialog.reset();
        show(c.get(), "Message", "Title", "OK", null, null);
        DialogUtils.showView(c.get(), new View(c.get()), 1, null);
        assertNull(ShadowDialog.getLatestDialog());
    }
}
