/*
 * Callbacks for the second (onCancelled) and third (onConfirm) buttons of message dialogs.
 */
package app.dialog;

public interface DialogActions {
    void onConfirm();

    void onCancelled();
}
