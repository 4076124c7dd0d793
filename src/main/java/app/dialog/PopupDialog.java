/*
 * Dialog subclass that keeps the context it was built with in a public field.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;

import app.display.ScreenMetrics;

public class PopupDialog extends Dialog {
    public Context context;

    public PopupDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    /**
     * Truncates half the screen width, so 1081 px gives 540.
     */
    public static int getHalfScreenWidth() {
        return (int) (ScreenMetrics.getScreenWidth() * 0.5f);
    }
}
