/*
 * Implemented by views shown through showView that want the dialog hosting them.
 */
package app.dialog;

public interface DialogAware {
    void bindDialog(DialogHolder holder);
}
