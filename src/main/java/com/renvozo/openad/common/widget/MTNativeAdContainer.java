/*
 * Keeps the last attach state it saw, so a listener set late still learns whether the container is
 * attached or detached. Each callback fires after the FrameLayout's own handling, except touch,
 * which the listener sees before the event goes to children.
 */
package com.renvozo.openad.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

// 把attach、detach、焦点、可见性和触摸事件转发给ViewStatusListener的容器
public class MTNativeAdContainer extends FrameLayout {
    private ViewStatusListener listener;
    /**
     * INIT until the first attach, then ATTACHED or DETACHED to match the last window callback.
     */
    private AttachState attachState;

    public MTNativeAdContainer(@NonNull Context context) {
        super(context);
        init();
    }

    public MTNativeAdContainer(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MTNativeAdContainer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        attachState = AttachState.INIT;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Sees every event dispatched to this container, including ones a child later consumes,
        // and cannot change the returned result.
        if (listener != null) {
            listener.onTouch(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attachState = AttachState.ATTACHED;
        if (listener != null) {
            listener.onAttached();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attachState = AttachState.DETACHED;
        if (listener != null) {
            listener.onDetached();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (listener != null) {
            listener.onWindowFocusChanged(hasWindowFocus);
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (listener != null) {
            listener.onVisibilityChanged(visibility);
        }
    }

    public void setViewStatusListener(ViewStatusListener listener) {
        // Replaces any earlier listener; null stops all forwarding.
        this.listener = listener;
        if (null != listener) {
            // Replays the current state once to the new listener: nothing before the first attach,
            // otherwise onAttached or onDetached. Focus and visibility are not replayed.
            switch (attachState) {
                case INIT:
                    break;
                case ATTACHED:
                    this.listener.onAttached();
                    break;
                case DETACHED:
                    this.listener.onDetached();
                    break;
            }
        }
    }

    private enum AttachState {
        INIT,
        ATTACHED,
        DETACHED
    }


}
