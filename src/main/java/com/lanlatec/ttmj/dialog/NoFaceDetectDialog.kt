/*
 * Shows a notice that cannot be cancelled, saying no face was detected, with a message and a
 * button label both read from the arguments written by newInstance. onViewCreated blocks
 * outside-touch and back-key dismissal and binds the two TextViews. It wires the button to call
 * the optional Listener and then dismiss, so that button is the only way to close the dialog.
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
import android.widget.TextView
import com.lanlatec.ttmj.R
import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.base.BaseDialogFragment

class NoFaceDetectDialog : BaseDialogFragment(), DialogInterface.OnKeyListener {
    private lateinit var noFaceText: TextView
    private lateinit var changeButton: TextView
    /**
     * Not kept in arguments, so it is null after the fragment is recreated unless setListener runs
     * again, and the button then only dismisses.
     */
    private var listener: Listener? = null

    interface Listener {
        fun onChangePicture()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.window?.let {
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            it.attributes = it.attributes?.apply {
                // Uses the same width rule as HomeTipsDialog, 247/331 of the screen width
                // truncated: a 720 px screen gives 177840 / 331 ≈ 537.3, so 537 px.
                width = (247f * com.renvozo.library.util.device.DeviceInfoUtils.getScreenWidth() / 331).toInt()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_no_face_detect_tips, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.apply {
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            setOnKeyListener(this@NoFaceDetectDialog)
        }
        noFaceText = view.findViewById(R.id.tv_no_face_detect)
        changeButton = view.findViewById(R.id.tv_change_picture)
        changeButton.setOnClickListener {
            // The listener runs before dismiss, so it is notified while the dialog is still
            // showing.
            listener?.onChangePicture()
            dismiss()
        }
        noFaceText.text = arguments?.getString(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
        changeButton.text = arguments?.getString(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
    }

    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        // Swallows back-key events so the dialog cannot be closed with back, and leaves every
        // other key unconsumed.
        return keyCode == KeyEvent.KEYCODE_BACK
    }

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    companion object {

        fun newInstance(noFaceMessage: String, changeMessage: String) =
            NoFaceDetectDialog().apply {
                arguments = Bundle().apply {
                    putString(StringDecoder.decode(byteArrayOf(), byteArrayOf()), noFaceMessage)
                    putString(StringDecoder.decode(byteArrayOf(), byteArrayOf()), changeMessage)
                }
            }
    }
}
