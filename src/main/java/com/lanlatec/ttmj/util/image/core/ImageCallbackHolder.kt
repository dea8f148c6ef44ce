/*
 * Holds at most one string callback and one drawable callback, each replaced as a whole by its
 * setter and read back by its getter; this class never invokes them itself.
 */
package com.lanlatec.ttmj.util.image.core

import android.graphics.drawable.Drawable

class ImageCallbackHolder {

    private var stringCallback: ((String) -> Unit)? = null
    private var drawableCallback: ((Drawable) -> Unit)? = null

    fun getStringCallback(): ((String) -> Unit)? = stringCallback

    fun getDrawableCallback(): ((Drawable) -> Unit)? = drawableCallback
    fun setStringCallback(callback: (String) -> Unit) {
        this.stringCallback = callback
    }

    fun setDrawableCallback(callback: (Drawable) -> Unit) {
        this.drawableCallback = callback
    }

    /**
     * Passing null clears the stored callback, which the non-null setters cannot do.
     */
    fun setStringCallbackOrNull(callback: ((String) -> Unit)?) {
        this.stringCallback = callback
    }

    fun setDrawableCallbackOrNull(callback: ((Drawable) -> Unit)?) {
        this.drawableCallback = callback
    }
}
