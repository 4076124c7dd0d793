/*
 * Single no-argument callback, used for the first button of message dialogs.
 */
package app.dialog;

public interface ClickCallback {
    void onClick();
}
