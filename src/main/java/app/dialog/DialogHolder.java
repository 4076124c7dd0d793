/*
 * Mutable wrapper that hands the hosting PopupDialog to a DialogAware view.
 */
package app.dialog;

public final class DialogHolder {
    public PopupDialog dialog;

    public DialogHolder(PopupDialog dialog) {
        this.dialog = dialog;
    }
}
