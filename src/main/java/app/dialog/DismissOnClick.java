/*
 * Click listener that only dismisses the given dialog, with no callback.
 */
package app.dialog;

import android.view.View;

public final class DismissOnClick implements View.OnClickListener {
    public final PopupDialog dialog;

    public DismissOnClick(PopupDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
