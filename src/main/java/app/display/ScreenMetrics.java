/*
 * Reads the default display's size in pixels through the application's window service and caches
 * the height and width in static fields. It also converts dp to px with the density read when the
 * class loads. A cached 0 counts as unset, so a zero size is queried again on every call.
 */
package app.display;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

import com.alvotia.reptilecombat.base.SkApplication;

/**
 * 屏幕相关
 */
public class ScreenMetrics {
    public static int screenHeight;
    public static int screenWidth;
    public static float density = SkApplication.instance.getResources().getDisplayMetrics().density;

    public static int getScreenHeight() {
        if(screenHeight !=0){
            return screenHeight;
        }
        WindowManager wm = (WindowManager) SkApplication.instance.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point outSize = new Point();
        display.getSize(outSize);
        return screenHeight = outSize.y;
    }

    public static int getScreenWidth() {
        if(screenWidth !=0){
            return screenWidth;
        }
        WindowManager wm = (WindowManager) SkApplication.instance.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point outSize = new Point();
        display.getSize(outSize);
        return screenWidth = outSize.x;
    }

    public static int dpToPx(float dp) {
        // Adding 0.5 before truncation rounds positive values to the nearest pixel: at density
        // 1.5, 3dp gives 4.5 + 0.5 = 5.0, so 5 rather than 4.
        return (int) (density * dp + 0.5f);
    }
}
