package com.renvozo.openad.common.util;

import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.View;

import androidx.annotation.ColorInt;

public class ViewUtil {

    /**
     * 给view加上圆角
     *
     * @param view        the target view
     * @param radius      radius
     * @param color       fill color
     * @param strokeWidth width of stroke
     * @param strokeColor color of stroke
     */
    public static void addCorner(View view, int radius, @ColorInt int color, int strokeWidth, int strokeColor) {
        // All four corners use the same radius, in pixels.
        addTopAndBottomCorner(view, radius, radius, color, strokeWidth, strokeColor);
    }

    /**
     * 给view加上上下圆角
     *
     * @param view         the target view
     * @param topRadius    radius of top
     * @param bottomRadius radius of bottom
     * @param color        fill color
     * @param strokeWidth  width of stroke
     * @param strokeColor  color of stroke
     */
    public static void addTopAndBottomCorner(View view, int topRadius, int bottomRadius, @ColorInt int color, int strokeWidth, int strokeColor) {
        float top = (float) topRadius;
        float bottom = (float) bottomRadius;
        GradientDrawable gradientDrawable = new GradientDrawable();
        // Four x/y pairs in the order top-left, top-right, bottom-right, bottom-left. The first
        // four values are top corners and the last four are bottom corners.
        gradientDrawable.setCornerRadii(new float[]{top, top, top, top, bottom, bottom, bottom, bottom});
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        // -1 means no intrinsic size, so the drawable follows the view's bounds.
        gradientDrawable.setSize(-1, -1);
        gradientDrawable.setColor(color);
        // A width of 0 or less draws no border.
        if (strokeWidth > 0) {
            gradientDrawable.setStroke(strokeWidth, strokeColor);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and above, children are clipped to the rounded outline as well.
            view.setClipToOutline(true);
        }
        view.setBackground(gradientDrawable);
    }
}
