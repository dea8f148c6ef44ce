package com.renvozo.openad.ads.reward.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * Root of the reward banner: takes every touch itself, so a click anywhere on the banner is one
 * click of the banner (its children get none).
 */
public class InterceptClickRelativeLayout extends RelativeLayout {

    public InterceptClickRelativeLayout(Context context) {
        super(context);
    }

    public InterceptClickRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }
}
