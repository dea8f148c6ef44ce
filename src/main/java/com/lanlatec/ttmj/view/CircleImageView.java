/*
 * Clips the normal image drawing to a circle centred in the view and then strokes an optional ring
 * on top. The three setters only store a value and invalidate, so each change shows at the next
 * onDraw, which recomputes the geometry from the current size.
 */
package com.lanlatec.ttmj.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ImageView drawn inside a circle, with an optional ring of [borderWidth] px in [borderColor];
 * with borderOverlay the ring lies over the image instead of around it.
 */
public class CircleImageView extends AppCompatImageView {

    private final Path clip = new Path();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int borderColor = Color.TRANSPARENT;
    private int borderWidth;
    private boolean borderOverlay;

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The ring starts at 2 dp rounded to px, e.g. 6 px at density 3.
        borderWidth = Math.round(2 * context.getResources().getDisplayMetrics().density);
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    public int getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(int color) {
        borderColor = color;
        invalidate();
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    public void setBorderWidth(int width) {
        borderWidth = width;
        invalidate();
    }

    public void setBorderOverlay(boolean overlay) {
        borderOverlay = overlay;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float outer = Math.min(cx, cy);
        // A ring is drawn only when it has width and a non-transparent colour; with the default
        // transparent colour the image fills the whole circle.
        boolean ring = borderWidth > 0 && Color.alpha(borderColor) != 0;
        // Without overlay the image shrinks by the ring width so the ring sits around it; e.g. a
        // 100x80 view gives outer 40, and a 6 px ring leaves an image radius of 34.
        float imageRadius = ring && !borderOverlay ? outer - borderWidth : outer;
        clip.reset();
        // Clamped at zero so a ring wider than the radius still gives a valid, empty clip.
        clip.addCircle(cx, cy, Math.max(imageRadius, 0f), Path.Direction.CW);
        // save and restore confine the clip to the image, so the ring drawn below is not cut by
        // it.
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
        if (ring) {
            borderPaint.setColor(borderColor);
            borderPaint.setStrokeWidth(borderWidth);
            // A stroke straddles its path, so a radius of outer minus half the width puts the
            // ring's outer edge on the circle's edge.
            canvas.drawCircle(cx, cy, outer - borderWidth / 2f, borderPaint);
        }
    }
}
