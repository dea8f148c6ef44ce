/*
 * Shows a full-width share sheet anchored to the bottom, with a close button and two share targets
 * that report through an optional ShareListener. onCreateView inflates the layout and wires the
 * clicks, and onActivityCreated then sizes, positions and animates the window. Each share target
 * calls its listener method and then dismisses. A time check drops repeated taps.
 */
package com.lanlatec.ttmj.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import com.lanlatec.ttmj.R
import com.lanlatec.ttmj.base.BaseDialogFragment
import com.lanlatec.ttmj.view.getClickTime
import com.lanlatec.ttmj.view.setClickTime

class ShareDialog : BaseDialogFragment() {
    /**
     * Set through setListener after newInstance; while it is null, share taps still dismiss but
     * share nothing.
     */
    private var listener: ShareListener? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.window?.let {
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            it.attributes = it.attributes?.apply {
                width = ViewGroup.LayoutParams.MATCH_PARENT
                height = ViewGroup.LayoutParams.WRAP_CONTENT
                gravity = Gravity.BOTTOM
                windowAnimations = R.style.BottomToTopAnim
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_share_url, container, false).apply {
            findViewById<View>(R.id.iv_close).setOnClickListener {
                dismiss()
            }
            val friendView = findViewById<View>(R.id.ll_share_weixin_friend)
            friendView.setOnClickListener {
                // ignore repeated clicks within 800 ms
                val currentTimeMillis = System.currentTimeMillis()
                // A tap passes if more than 800 ms have gone by since the stored click time, or if
                // the view is Checkable. For example, with a stored time of 1000, a tap at 1500
                // gives 500 and is dropped, while a tap at 1900 gives 900 and passes.
                if (currentTimeMillis - friendView.getClickTime() > 800L || friendView is Checkable) {
                    friendView.setClickTime(currentTimeMillis)
                    listener?.onShareFriend()
                    dismiss()
                }
            }
            val pyqView = findViewById<View>(R.id.ll_share_weixin_pyq)
            pyqView.setOnClickListener {
                // ignore repeated clicks within 800 ms
                val currentTimeMillis = System.currentTimeMillis()
                // Uses the same guard as the friend target; a dropped tap does not refresh the
                // stored time, so the 800 ms window counts from the last accepted tap.
                if (currentTimeMillis - pyqView.getClickTime() > 800L || pyqView is Checkable) {
                    pyqView.setClickTime(currentTimeMillis)
                    listener?.onSharePyq()
                    dismiss()
                }
            }
        }
    }


    companion object {
        fun newInstance() = ShareDialog().apply {
            // The arguments bundle is empty, and nothing in this dialog reads from it.
            arguments = Bundle()
        }
    }

    fun setListener(listener: ShareListener) {
        this.listener = listener
    }


    interface ShareListener {
        fun onShareFriend()
        fun onSharePyq()
    }
}
