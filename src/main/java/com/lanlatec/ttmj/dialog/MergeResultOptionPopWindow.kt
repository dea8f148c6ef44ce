/*
 * Popup menu for a merge result that offers delete and, in one layout, check. The constructor
 * picks the layout from showCheckOption and sizes the window to its content. It also wires each
 * option so that it calls the matching OptionListener method and then closes the popup.
 * showAtAnchor places the popup just below a given view, near the right edge of the screen.
 */
package com.lanlatec.ttmj.dialog

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import com.lanlatec.ttmj.R
import com.lanlatec.app.util.DisplayUtils
import com.lanlatec.ttmj.view.SecurePopupWindow

class MergeResultOptionPopWindow(
    private val context: Context,
    private val showCheckOption: Boolean,
    private val listener: OptionListener
): SecurePopupWindow(context) {

    init {
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        contentView = LayoutInflater.from(context).inflate(
            if (showCheckOption) {
                R.layout.popupwindow_merge_result_show_check_option
            } else {
                R.layout.popupwindow_merge_result_option
            }, null)
        width = WindowManager.LayoutParams.WRAP_CONTENT
        height = WindowManager.LayoutParams.WRAP_CONTENT
        // The listener runs before dismiss, so the callback still runs while the popup is showing.
        contentView.findViewById<View>(R.id.ll_delete).setOnClickListener {
            listener.onDelete()
            dismiss()
        }
        contentView.findViewById<View>(R.id.ll_check).setOnClickListener {
            listener.onCheck()
            dismiss()
        }
    }

    interface OptionListener {
        fun onDelete()
        fun onCheck()
    }

    /**
     * Because of END gravity, the x offset counts from the right edge. Example: an anchor whose
     * top is at screen y 200 and whose height is 48 px gets the popup at y 248, 15 dp in from the
     * right.
     */
    fun showAtAnchor(view: View) {
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        showAtLocation(view, Gravity.END or Gravity.TOP, DisplayUtils.dpToPxInt(15), location[1] + view.height)
    }
}
