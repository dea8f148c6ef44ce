/*
 * Shows a tips dialog that cannot be cancelled, with a description read from the arguments set in
 * newInstance and a confirm button that stays disabled during a five-second countdown.
 * onViewCreated binds the views and blocks back-key and outside-touch dismissal. It then starts a
 * ButtonCountdownTimer, which rewrites the button label each second and re-enables the button in
 * onFinish. Pressing the enabled button calls the optional Callback2 and dismisses, and onDismiss
 * cancels and drops the timer so it stops touching the button.
 */
package com.lanlatec.ttmj.dialog

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.CountDownTimer
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.lanlatec.ttmj.R
import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.base.BaseDialogFragment

class HomeTipsDialog : BaseDialogFragment(), DialogInterface.OnKeyListener {

    private lateinit var descView: TextView
    private lateinit var knewButton: TextView

    /**
     * Created lazily by startCountdown and cleared by cancelTimer, so null means no countdown is
     * held.
     */
    private var timer: CountDownTimer? = null
    /**
     * Held only in this field and not in arguments, so a recreated instance has no callback until
     * setCallback runs again, and a click then only dismisses.
     */
    private var callback: Callback2? = null

    interface Callback2 {
        fun onConfirm()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.window?.let {
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            it.attributes = it.attributes?.apply {
                // The width is 247/331 of the screen width, truncated: a 1080 px screen gives 247
                // * 1080 / 331 ≈ 805.9, so 805 px.
                width = (247f * com.renvozo.library.util.device.DeviceInfoUtils.getScreenWidth() / 331).toInt()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_face_use_tips, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.apply {
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            setOnKeyListener(this@HomeTipsDialog)
        }
        descView = view.findViewById(R.id.tv_tips_desc)
        knewButton = view.findViewById(R.id.bt_knew)
        knewButton.setOnClickListener {
            callback?.onConfirm()
            dismiss()
        }

        descView.text = arguments?.getString(StringDecoder.decode(byteArrayOf(), byteArrayOf()))

        // 默认启用一次倒计时
        startCountdown()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Cancelling here stops pending ticks from updating knewButton after the dialog is gone,
        // and nulling the field lets a later startCountdown build a fresh timer.
        cancelTimer()
    }

    private fun startCountdown() {
        if (timer == null) {
            timer = ButtonCountdownTimer(knewButton)
        }
        timer?.start()
    }

    private fun cancelTimer() {
        timer?.cancel()
        timer = null
    }

    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        // Consumes back-key events on both down and up, so together with setCancelable(false) the
        // confirm button is the only way to close the dialog; other keys are not consumed.
        return keyCode == KeyEvent.KEYCODE_BACK
    }

    private class ButtonCountdownTimer(private val textView: TextView) :
        CountDownTimer(5000, 1000) {

        override fun onTick(millisUntilFinished: Long) {
            // One is added so the label never shows zero: 4998 ms left gives 4 + 1 = 5, and 998 ms
            // left gives 0 + 1 = 1.
            val time = millisUntilFinished / 1000
            textView.text = StringDecoder.decode(byteArrayOf(), byteArrayOf()) + (time + 1) +
                StringDecoder.decode(byteArrayOf(), byteArrayOf())
            // Disabling on every tick keeps the confirm click from firing until onFinish enables
            // the button again.
            textView.isEnabled = false
            textView.setTextColor(ContextCompat.getColor(textView.context, R.color.white))
            textView.setBackgroundResource(R.drawable.drawable_feature_login_verify_button_bg)
        }

        override fun onFinish() {
            textView.text = StringDecoder.decode(byteArrayOf(), byteArrayOf())
            textView.isEnabled = true
            textView.setTextColor(ContextCompat.getColor(textView.context, R.color.black))
            textView.setBackgroundResource(R.drawable.drawable_feature_button_bg)
        }

    }

    fun setCallback(callback: Callback2) {
        this.callback = callback
    }

    companion object {

        fun newInstance(desc: String) = HomeTipsDialog().apply {
            arguments = Bundle().apply {
                putString(StringDecoder.decode(byteArrayOf(), byteArrayOf()), desc)
            }
        }

    }

}
