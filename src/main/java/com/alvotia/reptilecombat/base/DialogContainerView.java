/*
 * A FrameLayout that can close the dialog it sits in: bindDialog stores the DialogHolder it is
 * given, and dismissDialog closes that holder's dialog.
 */
package com.alvotia.reptilecombat.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import app.dialog.DialogAware;
import app.dialog.DialogHolder;

/**
 * A view shown by DialogUtils.showView, which hands it the dialog so that it can close itself.
 */
public class DialogContainerView extends FrameLayout implements DialogAware {
    public DialogHolder holder;

    public DialogContainerView(Context context) {
        super(context);
    }

    public DialogContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void bindDialog(DialogHolder holder) {
        this.holder = holder;
    }

    public void dismissDialog() {
        // Before bindDialog has run, holder is null and dismissing does nothing.
        if (holder != null) {
            holder.dialog.dismiss();
        }
    }
}
