/*
 * Shows a short toast from any thread by posting it to a handler on the main looper, using the
 * application instance as the context.
 */
package app.display;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.alvotia.reptilecombat.base.SkApplication;

public class ToastUtil {
    public static Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void showToast(String message) {
        // "".equals(null) is false, so a null message still reaches the null check, and both empty
        // and null messages are dropped before anything is posted.
        if ("".equals(message) || message == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(SkApplication.instance, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
