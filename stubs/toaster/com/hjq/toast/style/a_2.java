/*
 * Stand-in for Toaster's BlackToastStyle (com.hjq.toast.style.BlackToastStyle, not served), under
 * the shortened name the app calls it by: a(context) = createView(context), h(context) =
 * getTextSize(context), c(context) = getBackgroundDrawable(context). Only those members.
 */
package com.hjq.toast.style;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

public class a_2 {

    /** createView(context): the toast's text view, sized and drawn by h and c. */
    public TextView a(Context context) {
        TextView textView = new TextView(context);
        textView.setId(android.R.id.message);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(0xEEFFFFFF);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, h(context));
        int horizontal = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,
                context.getResources().getDisplayMetrics());
        int vertical = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                context.getResources().getDisplayMetrics());
        textView.setPadding(horizontal, vertical, horizontal, vertical);
        textView.setBackground(c(context));
        return textView;
    }

    /** getTextSize(context), in pixels. */
    public float h(Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                context.getResources().getDisplayMetrics());
    }

    /** getBackgroundDrawable(context). */
    public Drawable c(Context context) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(0xB3000000);
        drawable.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                context.getResources().getDisplayMetrics()));
        return drawable;
    }
}
