/*
 * Draws a circular pad: a dark translucent base with a lighter round knob whose position is set in
 * polar form. The geometry is static and computed once from dp sizes. The view redraws whenever
 * updatePointer moves the knob.
 */
package com.alvotia.reptilecombat.module.game;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import app.display.ScreenMetrics;

public class RouletteView extends View {

    /**
     * With ballRadius at 40dp, the knob radius is 16dp and the view is a 160dp square: 40dp of
     * margin on each side of an 80dp base.
     */
    public static int ballRadius = ScreenMetrics.dpToPx(40);
    public static int pointerRadius = ballRadius * 2 / 5;
    public static int margin = ScreenMetrics.dpToPx(40);
    public static int viewWidth = ballRadius * 2 + margin * 2;
    public static int viewHeight = ballRadius * 2 + margin * 2;

    public static int centerX = margin + ballRadius;
    public static int centerY = margin + ballRadius;

    public Paint paint;
    /**
     * The knob starts at the base centre.
     */
    public float pointerX = centerX;
    public float pointerY = centerY;
    /**
     * Only getCenterX uses offsetX. Drawing uses the static centerX, and the two agree while
     * offsetX equals margin.
     */
    public int offsetX = margin;

    public RouletteView(Context context) {
        super(context);
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    public RouletteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    /**
     * The angle is in radians, counterclockwise from the positive x axis, and y is subtracted
     * because screen y grows downward. For example, at 2x density ballRadius is 80px and
     * pointerRadius is 32px, so rLimit is 48 and any radius above 44 becomes 44.
     */
    public void updatePointer(float radius, float angle) {
        // keep the pointer inside the outer circle
        int rLimit = ballRadius - pointerRadius;
        if (radius > rLimit - 4) {
            radius = rLimit - 4;
        }

        pointerX = (float) (centerX + radius * Math.cos(angle));
        pointerY = (float) (centerY - radius * Math.sin(angle));
        invalidate();
    }

    /**
     * Adds offsetX, not the fixed centerX used for drawing.
     */
    public int getCenterX() {
        return offsetX + ballRadius;
    }

    public int getCenterY() {
        return margin + ballRadius;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Colours are ARGB: the base is about half-transparent black and the knob is a mostly
        // opaque light grey.
        paint.setColor(Color.parseColor("#7F000000"));
        canvas.drawCircle(centerX, centerY, ballRadius, paint);
        paint.setColor(Color.parseColor("#B3D4D4D4"));
        canvas.drawCircle(pointerX, pointerY, pointerRadius, paint);
    }
}
