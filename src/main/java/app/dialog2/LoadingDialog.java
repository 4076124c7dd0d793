/*
 * Centered loading dialog that stays on screen for a minimum time. show() records when it
 * appeared. dismiss() closes it at once, or, if called within 500 ms of showing, posts a retry
 * through the dialog's own Handler 500 ms later. Exceptions from showing or dismissing are printed
 * and swallowed.
 */
package app.dialog2;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;

import com.alvotia.reptilecombat.R;

public class LoadingDialog extends Dialog {

    /** 最小显示时间 */
    private static final long MIN_SHOW_TIME = 500;

    /**
     * Created in the constructor, so it posts to the Looper of the thread that builds the dialog.
     */
    public Handler handler;

    public long lastShowTime = 0;

    public LoadingDialog(Context context) {
        super(context, R.style.loading_dialog);
        setContentView(R.layout.loading_dialog_layout);
        getWindow().getAttributes().gravity = Gravity.CENTER;
        super.setCancelable(true);
        handler = new Handler();
    }

    public void show() {
        try {
            lastShowTime = System.currentTimeMillis();
            super.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismiss() {
        try {
            // Example: shown at t=1000 and dismissed at t=1300 gives 300, which is not above 500,
            // so the close is deferred. At t=1800 the retry sees 800 and closes.
            if (System.currentTimeMillis() - lastShowTime > MIN_SHOW_TIME) {
                super.dismiss();
            } else {
                handler.postDelayed(new DismissRunnable(), MIN_SHOW_TIME);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setCancelable(boolean flag) {
        super.setCancelable(flag);
    }

    /**
     * Posted by dismiss(). It calls dismiss() again, so the elapsed-time check is repeated rather
     * than closing unconditionally.
     */
    public class DismissRunnable implements Runnable {

        @Override
        public void run() {
            dismiss();
        }
    }
}
