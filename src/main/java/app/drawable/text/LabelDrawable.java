/*
 * Draws a filled ShapeDrawable, then an optional outline, then a centred single-line label, all
 * configured through a mutable Builder. build and buildRoundRect set the text, text colour and
 * stroke width, replace the shape with a rounded rectangle of the builder's radius, and construct
 * the drawable. The intrinsic size comes from the builder's width and height, which default to -1,
 * meaning no intrinsic size.
 */
package app.drawable.text;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;

import java.util.Arrays;

/**
 * A shape filled with one colour, with an optional border and a line of centred text.
 */
public class LabelDrawable extends ShapeDrawable {
    /**
     * The builder is kept, not copied, so later changes to builder.text or builder.shape show on
     * the next draw. Colours and sizes are copied into the paints once, in the constructor.
     */
    public final Builder builder;
    public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LabelDrawable(Builder builder, Typeface typeface) {
        super(builder.shape);
        this.builder = builder;
        getPaint().setColor(builder.color);
        textPaint.setColor(builder.textColor);
        textPaint.setTextSize(builder.textSizePx);
        textPaint.setTextAlign(Paint.Align.CENTER);
        if (typeface != null) {
            textPaint.setTypeface(typeface);
        }
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(builder.strokeColor);
        strokePaint.setStrokeWidth(builder.strokeWidth);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void draw(Canvas canvas) {
        // The parent fills the shape with getPaint's colour first, so the border and text are
        // drawn on top of the fill.
        super.draw(canvas);
        Rect r = getBounds();
        // A strokeColor of 0, which is the builder default and fully transparent, means no border.
        // This is the same Shape the parent resizes to the bounds, so the outline follows the
        // fill.
        if (builder.strokeColor != 0) {
            builder.shape.draw(canvas, strokePaint);
        }
        if (builder.text != null) {
            // Centres the glyphs vertically. Ascent is negative, so subtracting half of (descent +
            // ascent) moves the baseline down. For example, ascent -22 and descent 6 in bounds
            // 0..100 give a baseline of 50 + 8 = 58.
            float y = r.centerY() - (textPaint.descent() + textPaint.ascent()) / 2;
            canvas.drawText(builder.text, r.centerX(), y, textPaint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return builder.width;
    }

    @Override
    public int getIntrinsicHeight() {
        return builder.height;
    }

    public static class Builder {
        public int width = -1;
        public int height = -1;
        /**
         * The text size is in pixels. The text defaults to opaque white, and the border to 2 px.
         */
        public int textSizePx = 24;
        public int textColor = 0xFFFFFFFF;
        /**
         * Defaults to 0, a transparent fill, until set.
         */
        public int color;
        public int strokeColor;
        public int strokeWidth = 2;
        public int radius;
        public Shape shape = new RectShape();
        public String text;

        /**
         * A rectangle of the given colour with corners of the given radius.
         */
        public LabelDrawable buildRoundRect(String text, int color, int radius) {
            // Only the text, colour and radius change here; the builder's current textColor and
            // strokeWidth are passed through unchanged.
            this.text = text;
            this.color = color;
            this.radius = radius;
            return build(text, textColor, strokeWidth);
        }

        /**
         * Fills with color and rounds the corners by radius, both set beforehand; the text gets
         * textColor and the border strokeWidth.
         */
        public LabelDrawable build(String text, int textColor, int strokeWidth) {
            this.text = text;
            this.textColor = textColor;
            this.strokeWidth = strokeWidth;
            // Eight radii give an x and a y value for each corner, all equal; a radius of 0 gives
            // square corners. The default RectShape is always replaced.
            float[] radii = new float[8];
            Arrays.fill(radii, radius);
            shape = new RoundRectShape(radii, null, null);
            // A null typeface leaves the text paint's default typeface in place.
            return new LabelDrawable(this, null);
        }
    }
}
