/*
 * Keeps at most one LoadingDialog. show() creates it lazily, sets or hides the message text,
 * applies cancelability and shows it only if it is not already visible. dismiss() cancels a
 * visible dialog and drops the reference, so the next show() builds a fresh one with the new
 * context.
 */
package app.dialog2;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.alvotia.reptilecombat.R;

public class LoadingDialogHelper {

    public LoadingDialog dialog;

    public void show(Context context, String text, boolean cancelable) {
        try {
            if (dialog == null) {
                dialog = new LoadingDialog(context);
            }
            // While the dialog is already showing, a new call leaves its text and cancelability
            // unchanged.
            if (!dialog.isShowing()) {
                TextView tv = dialog.findViewById(R.id.tv_loading_text);
                // A null text hides the label entirely instead of showing an empty line.
                if (text != null) {
                    tv.setText(text);
                    tv.setVisibility(View.VISIBLE);
                } else {
                    tv.setVisibility(View.GONE);
                }
                dialog.setCancelable(cancelable);
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismiss() {
        try {
            if (dialog != null && dialog.isShowing()) {
                // Dialog.cancel() ends in the overridden dismiss(), so the 500 ms minimum display
                // time still applies.
                dialog.cancel();
                // If the dialog was not showing, the reference is kept and reused by the next
                // show().
                dialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
