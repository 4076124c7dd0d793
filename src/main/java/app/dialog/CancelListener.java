/*
 * Forwards a dialog's cancel event to a CancelCallback, doing nothing when none was given.
 */
package app.dialog;

import android.content.DialogInterface;

public final class CancelListener implements DialogInterface.OnCancelListener {
    public DialogUtils.CancelCallback listener;

    public CancelListener(DialogUtils.CancelCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (listener != null) {
            listener.onCancel();
        }
    }
}
