/*
 * Holds static tuning values and pixel field sizes shared by the snake code; the pixel values are
 * computed once, at class load, from dp conversions and the screen size.
 */
package app.snake;

import app.display.ScreenMetrics;

public class GameConfig {
    public static int baseBodyWidth = ScreenMetrics.dpToPx(9.0f);
    public static int boostDropInterval = 12;
    public static float scaleX = 4.0f;
    public static float scaleY = 4.0f;
    public static int maxBodyWidth = ScreenMetrics.dpToPx(25.0f);
    public static int moveStep = 5;
    public static float speedScale = 1.0f;
    public static final int spawnMargin = ScreenMetrics.dpToPx(3.0f);
    public static int fieldHeightPx = (int) (ScreenMetrics.getScreenHeight() * scaleX);
    public static int fieldWidthPx = (int) (ScreenMetrics.getScreenWidth() * scaleY);

    /**
     * Returns the literal 5 and does not read moveStep.
     */
    public static int getStepCount() {
        return 5;
    }
}
