/*
 * A process-lifetime, in-memory flag that resets when the app process restarts.
 */
package com.lanlatec.ttmj.dialog

object TakePictureTipsState {
    private var shown = false

    fun isShown(): Boolean {
        return shown
    }

    fun setShown(shown: Boolean) {
        this.shown = shown
    }
}
