/*
 * Callbacks through which MTNativeAdContainer reports its window lifecycle, focus, visibility and
 * touches.
 */
package com.renvozo.openad.common.widget;

import android.view.MotionEvent;

public interface ViewStatusListener {

    void onAttached();

    void onDetached();

    void onTouch(MotionEvent event);

    void onWindowFocusChanged(boolean hasWindowFocus);

    void onVisibilityChanged(int visibility);
}
