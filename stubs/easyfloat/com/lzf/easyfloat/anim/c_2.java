/*
 * Stand-in for EasyFloat's DefaultAnimator (com.lzf.easyfloat.anim, not served), under the shortened
 * name the app calls it by: a(...) = enterAnim, b(...) = exitAnim. The float view slides in from,
 * and out to, the side it sits at.
 */
package com.lzf.easyfloat.anim;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.WindowManager;
import com.lzf.easyfloat.enums.SidePattern;

public class c_2 {

    public Animator a(View view, WindowManager.LayoutParams params, WindowManager windowManager, SidePattern sidePattern) {
        return slide(view, sidePattern, true);
    }

    public Animator b(View view, WindowManager.LayoutParams params, WindowManager windowManager, SidePattern sidePattern) {
        return slide(view, sidePattern, false);
    }

    private static Animator slide(View view, SidePattern side, boolean enter) {
        boolean vertical = side == SidePattern.TOP || side == SidePattern.BOTTOM;
        float distance = vertical ? view.getHeight() : view.getWidth();
        if (distance == 0f) {
            distance = vertical ? view.getResources().getDisplayMetrics().heightPixels
                    : view.getResources().getDisplayMetrics().widthPixels;
        }
        float out = (side == SidePattern.TOP || side == SidePattern.LEFT) ? -distance : distance;
        String property = vertical ? "translationY" : "translationX";
        return enter ? ObjectAnimator.ofFloat(view, property, out, 0f).setDuration(500)
                : ObjectAnimator.ofFloat(view, property, 0f, out).setDuration(500);
    }
}
