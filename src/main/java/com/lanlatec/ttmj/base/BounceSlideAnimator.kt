/*
 * Adjusts the animators built by the EasyFloat base class: a() gets a bounce interpolator, b()
 * gets a 200 ms duration, and when the superclass returns null that null is passed through
 * unchanged.
 */
package com.lanlatec.ttmj.base

import android.animation.Animator
import android.view.View
import android.view.WindowManager
import android.view.animation.BounceInterpolator
import com.lzf.easyfloat.anim.c_2
import com.lzf.easyfloat.enums.SidePattern

class BounceSlideAnimator : c_2() {

    override fun a(
        floatView: View,
        layoutParams: WindowManager.LayoutParams,
        windowManager: WindowManager,
        sidePattern: SidePattern
    ): Animator? {
        return super.a(floatView, layoutParams, windowManager, sidePattern)?.apply {
            interpolator = BounceInterpolator()
        }
    }

    override fun b(floatView: View, layoutParams: WindowManager.LayoutParams, windowManager: WindowManager, sidePattern: SidePattern): Animator? {
        return super.b(floatView, layoutParams, windowManager, sidePattern)?.apply {
            // The duration is in milliseconds, so this animation runs for 0.2 seconds.
            duration = 200
        }
    }

}
