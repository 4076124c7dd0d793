/*
 * Detects the soft keyboard by comparing the root view's full height with the visible window frame
 * on every global layout pass. An obscured height below 20% of the screen counts as keyboard
 * hidden, and anything at or above it counts as shown. The watcher casts itself to
 * ViewKeyboardWatcher to reach the KeyboardListenerView it notifies, so it only works as that
 * subclass.
 */
package app.keyboard;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Layout版键盘观察者
 */
public abstract class GlobalLayoutWatcher implements ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Obscured height from the previous layout pass, used to notice crossings of the threshold.
     */
    public int previousHeight = 0;

    /** 键盘高度基准 */
    public int baseHeight = 0;

    /** 键盘高度 */
    public int heightChange = 0;

    /** 根View */
    public View rootView;

    /**
     * 构造函数
     * @param rootView 外层view
     */
    public GlobalLayoutWatcher(View rootView) {
        this.rootView = rootView;
    }

    @Override
    public void onGlobalLayout() {
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);

        int screenHeight = rootView.getRootView().getHeight();
        // Height not covered by the visible frame. Example: a 2000-pixel root with a frame from 0
        // to 1200 gives 800. The threshold is then 400, so 800 counts as shown.
        int curHeight = screenHeight - (r.bottom - r.top);
        // 高度变化超过屏幕的20%视为键盘弹出
        int threshold = (int) (screenHeight * 0.2f);
        if (curHeight < threshold) {
            // While the keyboard is hidden, the remaining obscured height (system bars) becomes
            // the baseline subtracted from later readings.
            baseHeight = curHeight;
            // 键盘收起，且View此时没有隐藏
            if (previousHeight >= threshold && ((ViewKeyboardWatcher) this).keyboardView.detectEnabled
                    && ((ViewKeyboardWatcher) this).keyboardView.isShown()) {
                ((ViewKeyboardWatcher) this).keyboardView.onKeyboardHidden();
            }
        } else {
            // Only the first pass above the threshold after being below it notifies the view;
            // later passes only refresh heightChange.
            if (previousHeight < threshold ) {
                previousHeight = curHeight;
                // Example: a baseline of 100 and a reading of 800 give a keyboard height of 700.
                heightChange = curHeight - baseHeight;
                if (((ViewKeyboardWatcher) this).keyboardView.detectEnabled) {
                    ((ViewKeyboardWatcher) this).keyboardView.keyBoardHeight = heightChange;
                    // The first detected show reports true; every later show reports false.
                    if (((ViewKeyboardWatcher) this).keyboardView.firstShow) {
                        ((ViewKeyboardWatcher) this).keyboardView.firstShow = false;
                        if (((ViewKeyboardWatcher) this).keyboardView.isShown()) {
                            ((ViewKeyboardWatcher) this).keyboardView.onKeyboardStateChanged(true);
                        }
                    }
                    else if (((ViewKeyboardWatcher) this).keyboardView.isShown()) {

                        ((ViewKeyboardWatcher) this).keyboardView.onKeyboardStateChanged(false);
                    }
                }
            }
            heightChange = curHeight - baseHeight;
        }

        previousHeight = curHeight;
    }

}
