/*
 * Shows a full-width sheet anchored to the bottom of the screen with three share targets and a
 * close button. Each target forwards one call to a ShareActionListener and then dismisses the
 * dialog. onActivityCreated sets the window's position, size and enter/exit animation style.
 * onCreateView inflates the layout and attaches the click handlers directly. create() returns an
 * instance whose arguments Bundle is empty but non-null.
 */
package com.lanlatec.ttmj.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Checkable
import com.lanlatec.ttmj.R
import com.lanlatec.ttmj.base.BaseDialogFragment
import com.lanlatec.ttmj.view.getClickTime
import com.lanlatec.ttmj.view.setClickTime

/**
 * 视频分享弹窗。
 * 点击微信好友 -> ShareActionListener.onWeixinFriend
 * 点击朋友圈 -> onWeixinMoments
 * 点击转发到抖音 -> onDouyinFriend
 */
class ShareVideoDialog : BaseDialogFragment() {

    interface ShareActionListener {
        fun onWeixinFriend();
        fun onWeixinMoments();
        fun onDouyinFriend();
    }

    private var listener: ShareActionListener? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val window = dialog?.window
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val lp: WindowManager.LayoutParams? = window?.attributes
        // Full width and content height, combined with BOTTOM gravity, make the dialog sit along
        // the bottom edge like a sheet.
        lp?.width = WindowManager.LayoutParams.MATCH_PARENT
        lp?.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp?.gravity = Gravity.BOTTOM
        lp?.windowAnimations = R.style.BottomToTopAnim
        window?.attributes = lp
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        var view = inflater.inflate(R.layout.dialog_share_video, container, false)
        view.findViewById<View>(R.id.iv_close).setOnClickListener {
            dismiss()
        }
        // 800ms 内的重复点击忽略，Checkable 视图除外
        var shareWeixinFriendView = view.findViewById<View>(R.id.ll_share_weixin_friend)
        shareWeixinFriendView.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - shareWeixinFriendView.getClickTime() > 800 || shareWeixinFriendView is Checkable) {
                shareWeixinFriendView.setClickTime(currentTimeMillis)
                listener?.onWeixinFriend()
                dismiss()
            }
        }
        // Uses the same debounce and dismiss sequence as the first target, but calls
        // onWeixinMoments.
        var shareWeixinMomentsView = view.findViewById<View>(R.id.ll_share_weixin_pyq)
        shareWeixinMomentsView.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - shareWeixinMomentsView.getClickTime() > 800 || shareWeixinMomentsView is Checkable) {
                shareWeixinMomentsView.setClickTime(currentTimeMillis)
                listener?.onWeixinMoments()
                dismiss()
            }
        }
        // Uses the same debounce and dismiss sequence, but calls onDouyinFriend.
        var shareDouyinFriend = view.findViewById<View>(R.id.ll_share_douyin_friend)
        shareDouyinFriend.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - shareDouyinFriend.getClickTime() > 800 || shareDouyinFriend is Checkable) {
                shareDouyinFriend.setClickTime(currentTimeMillis)
                listener?.onDouyinFriend()
                dismiss()
            }
        }
        return view
    }

    /**
     * The listener is held only in a field, so it must be set again on any new instance.
     */
    fun setListener(listener: ShareActionListener){
        this.listener = listener
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        fun create(): ShareVideoDialog{
            return ShareVideoDialog().apply {
                arguments = Bundle()
            }
        }
    }
}
