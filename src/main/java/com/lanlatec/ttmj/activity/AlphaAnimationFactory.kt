/*
 * Builds a new half-second fade from fully opaque to fully transparent each time it is invoked.
 */
package com.lanlatec.ttmj.activity

import android.view.animation.AlphaAnimation

internal object AlphaAnimationFactory : () -> AlphaAnimation {
    override fun invoke(): AlphaAnimation {
        return AlphaAnimation(1f, 0f).apply {
            duration = 500
            // fillAfter keeps the view transparent once the fade ends, instead of letting it
            // return to full opacity.
            fillAfter = true
        }
    }
}
