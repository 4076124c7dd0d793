/*
 * Converts screen pixels to world units and measures the angle between two 2D vectors, using the
 * screen width that is read once when the class loads.
 */
package app.display;

public class GeometryUtil {
    public static float scaleFactor;
    public static float aspectRatio;
    public static float halfHeight;
    public static final int screenWidth;

    static {
        ScreenMetrics.getScreenHeight();
        screenWidth = ScreenMetrics.getScreenWidth();
    }

    /**
     * With screenWidth 1080 and scaleFactor 1, 540 px gives 540/1080*2 = 1.0. scaleFactor stays 0
     * until assigned, and until then every result is 0.
     */
    public static float toWorldUnits(float value) {
        return value / screenWidth * 2.0F * scaleFactor;
    }

    /**
     * The acos of the normalised dot product gives an unsigned angle from 0 to π. A zero-length
     * vector gives 0/0, which is NaN.
     */
    public static float angleBetween(float x1, float y1, float x2, float y2) {
        return (float)Math.acos((y1 * y2 + x1 * x2)
                / ((float)Math.sqrt(y1 * y1 + x1 * x1) * (float)Math.sqrt(y2 * y2 + x2 * x2)));
    }
}
