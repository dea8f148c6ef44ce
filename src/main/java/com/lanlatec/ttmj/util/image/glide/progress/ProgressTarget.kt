/*
 * Glide ImageView target that closes out a progress listener when loading ends. The tag's string
 * form must match the key used with ProgressRegistry.register.
 */
package com.lanlatec.ttmj.util.image.glide.progress

import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.bumptech.glide.request.transition.Transition

class ProgressTarget(view: ImageView?, tag: Any?) : DrawableImageViewTarget(view) {
    var tag: Any?= tag

    override fun onResourceReady(drawable: Drawable, transition: Transition<in Drawable>?) {
        tag?.let{ key ->
            ProgressRegistry.find(key.toString())?.let {
                // Sends a final success report with zero byte counts. Nothing happens if the
                // Dispatcher already removed the listener at 100.
                it(true, 100, 0, 0)
                ProgressRegistry.unregister(key.toString())
            }
        }
        super.onResourceReady(drawable, transition)
    }

    override fun onLoadFailed(drawable: Drawable?) {
        tag?.let{ key ->
            ProgressRegistry.find(key.toString())?.let {
                // Failure is reported as not done, at 100.
                it(false, 100, 0, 0)
                ProgressRegistry.unregister(key.toString())
            }
        }
        super.onLoadFailed(drawable)
    }
}
