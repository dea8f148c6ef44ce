/*
 * Shows a wrap-content popup holding a delete option, placed just below an anchor view near the
 * screen's end edge. Tapping delete calls the OnDeleteListener given at construction and then
 * closes the popup.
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

/**
 * 视频录制结果选项弹窗
 * @param context 上下文
 * @param listener 删除点击回调
 */
class VideoRecordResultOptionPopWindow(
    private val context: Context,
    private val listener:OnDeleteListener
) : SecurePopupWindow(context) {

    interface OnDeleteListener {
        fun onDelete()
    }

    interface OptionListener : OnDeleteListener

    /**
     * The transparent background replaces the default popup frame, so only the inflated layout is
     * visible.
     */
    init {
        this.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT)) // 设置背景透明
        setContentView(LayoutInflater.from(context).inflate(R.layout.popupwindow_video_record_result_option,null))
        this.width = WindowManager.LayoutParams.WRAP_CONTENT
        this.height = WindowManager.LayoutParams.WRAP_CONTENT
        contentView.findViewById<View>(R.id.ll_delete).setOnClickListener {
            // The listener runs before dismiss, so the popup is still showing when onDelete
            // executes.
            this.listener.onDelete()
            dismiss()
        }
    }

    /**
     * 显示 popupwindow
     * @param anchorView 锚点
     */
    fun showAtAnchor(anchorView: View) {
        // Gets the anchor's absolute screen coordinates, because showAtLocation positions against
        // the whole window rather than the anchor.
        val location = IntArray(2)
        anchorView.getLocationOnScreen(location)
        // With END gravity the x offset is measured from the end edge, so the popup sits 15 dp in
        // from it. The y offset is the anchor's bottom on screen; for example, an anchor at y =
        // 400 with height 120 puts the popup's top at 520.
        showAtLocation(anchorView, Gravity.TOP or Gravity.END, DisplayUtils.dpToPxInt(15),
            location[1] + anchorView.height)
    }
}
