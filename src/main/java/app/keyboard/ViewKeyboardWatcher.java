/*
 * Binds the layout-based keyboard detector to the KeyboardListenerView that receives keyboard
 * height and show or hide callbacks. The parent class reaches that view by casting itself to this
 * type.
 */
package app.keyboard;

import android.view.View;

import com.alvotia.reptilecombat.helper.softInput.KeyboardListenerView;

/**
 * View版键盘观察者
 */
public class ViewKeyboardWatcher extends GlobalLayoutWatcher {

    public final KeyboardListenerView keyboardView;

    /**
     * 构造函数
     * @param keyboardView 键盘View
     * @param rootView     根view
     */
    public ViewKeyboardWatcher(KeyboardListenerView keyboardView, View rootView) {
        super(rootView);
        this.keyboardView = keyboardView;
    }

}
