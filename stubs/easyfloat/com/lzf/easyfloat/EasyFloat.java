/*
 * Stand-in for EasyFloat (com.lzf.easyfloat.EasyFloat, not served), under the shortened names the app
 * calls: R(activity) = with, builder x(layout, invokeView) = setLayout, F = setDragEnable,
 * H = setSidePattern, p = setImmersionStatusBar, I = setTag, h = setAnimator, J = show;
 * g(tag) = dismiss. The float view is laid over the activity's content (no system window).
 */
package com.lzf.easyfloat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import com.lzf.easyfloat.anim.c_2;
import com.lzf.easyfloat.enums.SidePattern;
import java.util.HashMap;
import java.util.Map;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Inflates a layout into the activity's content view, remembers it by tag in SHOWN, and when g is
 * called removes it after the exit slide.
 */
public final class EasyFloat {

    private static final Map<String, Shown> SHOWN = new HashMap<>();

    private EasyFloat() {}

    public static Builder R(Activity activity) {
        return new Builder(activity);
    }

    public static void g(String tag) {
        Shown shown = SHOWN.remove(tag);
        if (shown == null) return;
        ViewGroup parent = (ViewGroup) shown.view.getParent();
        if (parent == null) return;
        Animator exit = shown.animator == null ? null
                : shown.animator.b(shown.view, new WindowManager.LayoutParams(), shown.windowManager, shown.side);
        if (exit == null) {
            parent.removeView(shown.view);
            return;
        }
        exit.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                parent.removeView(shown.view);
            }
        });
        exit.start();
    }

    private static final class Shown {
        final View view;
        final c_2 animator;
        final WindowManager windowManager;
        final SidePattern side;

        Shown(View view, c_2 animator, WindowManager windowManager, SidePattern side) {
            this.view = view;
            this.animator = animator;
            this.windowManager = windowManager;
            this.side = side;
        }
    }

    public static final class Builder {
        private final Activity activity;
        private int layoutId;
        private Function1<? super View, Unit> invokeView;
        private SidePattern side = SidePattern.DEFAULT;
        private String tag;
        private c_2 animator = new c_2();

        Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder x(int layoutId, Function1<? super View, Unit> invokeView) {
            this.layoutId = layoutId;
            this.invokeView = invokeView;
            return this;
        }

        /**
         * Ignores dragEnable, so the view cannot be dragged, unlike EasyFloat, which lets a float
         * be dragged by default.
         */
        public Builder F(boolean dragEnable) {
            return this;
        }

        public Builder H(SidePattern sidePattern) {
            this.side = sidePattern;
            return this;
        }

        public Builder p(boolean immersionStatusBar) {
            return this;
        }

        public Builder I(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder h(c_2 animator) {
            this.animator = animator;
            return this;
        }

        public void J() {
            ViewGroup content = activity.findViewById(android.R.id.content);
            View view = LayoutInflater.from(activity).inflate(layoutId, content, false);
            String key = tag == null ? String.valueOf(view.hashCode()) : tag;
            view.setTag(key);
            // Only BOTTOM gets its own gravity; LEFT, RIGHT, TOP and DEFAULT all sit at top
            // centre, whereas EasyFloat sticks a LEFT or RIGHT float to that edge.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    side == SidePattern.BOTTOM ? Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL
                            : Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            content.addView(view, lp);
            SHOWN.put(key, new Shown(view, animator, activity.getWindowManager(), side));
            if (invokeView != null) invokeView.invoke(view);
            if (animator != null) {
                Animator enter = animator.a(view, new WindowManager.LayoutParams(), activity.getWindowManager(), side);
                if (enter != null) enter.start();
            }
        }
    }
}
