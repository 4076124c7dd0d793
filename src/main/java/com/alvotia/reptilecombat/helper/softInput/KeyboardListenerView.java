/*
 * Abstract layout base that tracks soft-keyboard changes through a global-layout watcher. The
 * constructors create the watcher for this view. It is registered on the view tree when the view
 * is attached and removed when it is detached. Subclasses implement the shown, hidden and
 * state-change callbacks.
 */
package com.alvotia.reptilecombat.helper.softInput;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import app.keyboard.GlobalLayoutWatcher;
import app.keyboard.ViewKeyboardWatcher;

public abstract class KeyboardListenerView extends RelativeLayout {
    public GlobalLayoutWatcher keyboardListener;
    public boolean detectEnabled = true;
    public boolean firstShow = true;
    public int keyBoardHeight;

    public abstract void onKeyboardStateChanged(boolean firstShow);

    public abstract void onKeyboardShown();

    public abstract void onKeyboardHidden();

    /**
     * keyBoardHeight stays 0 until something sets it, so reading it too early throws instead of
     * returning 0.
     */
    public int getKeyBoardHeight() {
        if (keyBoardHeight == 0) {
            throw new IllegalStateException("getKeyBoardHeight must be called after keyboard show");
        }
        return keyBoardHeight;
    }

    public KeyboardListenerView(Context context) {
        super(context);
        keyboardListener = new ViewKeyboardWatcher(this, this);
    }

    public KeyboardListenerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        keyboardListener = new ViewKeyboardWatcher(this, this);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration is paired with the removal in onDetachedFromWindow, so the watcher only
        // receives layout passes while the view is in a window.
        getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getViewTreeObserver().removeOnGlobalLayoutListener(keyboardListener);
    }

    public void setDetectEnabled(boolean enabled) {
        this.detectEnabled = enabled;
    }
}
