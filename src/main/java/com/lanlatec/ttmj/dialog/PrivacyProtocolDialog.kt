/*
 * Shows a privacy agreement dialog that can only be closed through its agree or disagree buttons,
 * renders the agreement text from a raw HTML resource, and reports the user's choice or any tapped
 * link to a ProtocolActionListener. Sizing happens in onActivityCreated, and view wiring happens
 * in onViewCreated. The listener must be set through setListener before the user taps anything;
 * otherwise clicks only dismiss the dialog.
 */
package com.lanlatec.ttmj.dialog

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.renvozo.library.util.device.DeviceInfoUtils
import com.lanlatec.ttmj.R
import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.base.BaseDialogFragment
import com.lanlatec.ttmj.view.htmltextview.HtmlTextView

class PrivacyProtocolDialog : BaseDialogFragment(), DialogInterface.OnKeyListener {

    /**
     * Callbacks for the dialog's outcome; onAgree and onDisagree fire just before the dialog
     * dismisses itself.
     */
    interface ProtocolActionListener {
        fun onAgree()
        fun onDisagree()
        fun onLinkClick(targetUrl: String) // 点击了html的链接
    }

    private lateinit var descView: HtmlTextView
    private var listener: ProtocolActionListener? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val window = dialog?.window
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val lp: WindowManager.LayoutParams? = window?.attributes
        // Sets the width to 247/331 of the screen width, truncated. For example, a 1080 px screen
        // gives 1080 * 247 / 331 = 805.9, so the width becomes 805 px.
        lp?.width = (DeviceInfoUtils.getScreenWidth().toFloat() * 247 / 331).toInt()
        window?.attributes = lp
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_splash_protocol, container, false)
    }

    override fun onViewCreated(contentView: View, savedInstanceState: Bundle?) {
        super.onViewCreated(contentView, savedInstanceState)

        // The dialog is made non-cancelable and the back key is swallowed in onKey, so it cannot
        // be closed by touching outside it or by pressing back.
        dialog?.let {
            it.setCancelable(false)
            it.setCanceledOnTouchOutside(false)
            it.setOnKeyListener(this)
        }

        // 在此做些初始化工作
        descView = contentView.findViewById(R.id.tv_desc)
        // Each button notifies the listener first and then dismisses, so the callback runs while
        // the fragment is still attached.
        contentView.findViewById<View>(R.id.bt_agree).setOnClickListener {
            listener?.onAgree()
            dismiss()
        }
        contentView.findViewById<View>(R.id.tv_disagree).setOnClickListener {
            listener?.onDisagree()
            dismiss()
        }
        descView.setHtml(R.raw.protocol_splash)
        // The href from the tapped anchor gets a decoded prefix added before it is passed on. The
        // lambda returns true for every link.
        descView.setOnClickATagListener { widget, spannedText, href ->
            listener?.onLinkClick(StringDecoder.decode(byteArrayOf(), byteArrayOf()) + href)
            true
        }
    }

    fun setListener(listener: ProtocolActionListener) {
        this.listener = listener
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Returns true for any back-key event, both down and up, which consumes it. All other keys
     * return false and keep their default handling.
     */
    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        return when (keyCode) {
            KeyEvent.KEYCODE_BACK -> true
            else -> false
        }
    }
}
