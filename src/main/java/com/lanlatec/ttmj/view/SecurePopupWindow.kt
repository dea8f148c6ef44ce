package com.lanlatec.ttmj.view

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.View
import android.widget.PopupWindow

/**
 * A PopupWindow that is only shown while the activity it belongs to is still alive
 * (a finishing or destroyed activity has no window to attach it to).
 */
open class SecurePopupWindow(private val ownerContext: Context) : PopupWindow(ownerContext) {

    private fun ownerAlive(): Boolean {
        var c: Context? = ownerContext
        while (c is ContextWrapper && c !is Activity) c = c.baseContext
        val activity = c as? Activity ?: return true
        return !activity.isFinishing && !activity.isDestroyed
    }

    override fun showAtLocation(parent: View, gravity: Int, x: Int, y: Int) {
        if (ownerAlive()) super.showAtLocation(parent, gravity, x, y)
    }

    override fun showAsDropDown(anchor: View, xoff: Int, yoff: Int, gravity: Int) {
        if (ownerAlive()) super.showAsDropDown(anchor, xoff, yoff, gravity)
    }
}
