/*
 * Forwards each dismissal to a CancelCallback, ignoring null; a cancelled dialog is also
 * dismissed, so cancels reach here too.
 */
package app.dialog;

import android.content.DialogInterface;

public final class DismissListener implements DialogInterface.OnDismissListener {
    public DialogUtils.CancelCallback callback;

    public DismissListener(DialogUtils.CancelCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (callback != null) {
            callback.onCancel();
        }
    }
}
