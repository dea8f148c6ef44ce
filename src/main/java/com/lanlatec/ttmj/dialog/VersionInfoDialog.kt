/*
 * Shows an update prompt built from a VersionModel that newInstance passes in as a Parcelable
 * argument. The model's isForceUpdate flag drives every behaviour: it blocks back, outside-tap
 * cancel and the later button, and keeps the dialog open after an update tap. Update notifies the
 * VersionInfoListener. Later dismisses the dialog and stores the offered versionCode in MmkvStore.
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
import com.lanlatec.ttmj.db.model.VersionModel
import com.lanlatec.app.util.MmkvStore
import com.lanlatec.app.util.ViewUtils

class VersionInfoDialog : BaseDialogFragment(),DialogInterface.OnKeyListener {

    companion object {
        fun newInstance(model:VersionModel): VersionInfoDialog {
            val dialog = VersionInfoDialog()
            dialog.arguments = Bundle().apply {
                putParcelable(StringDecoder.decode(byteArrayOf(), byteArrayOf()), model)
            }
            return dialog
        }
    }


    fun interface VersionInfoListener {
        fun onUpdate()
    }


    private val model by lazy {
        // The !! throws when the arguments or the model are missing, so the dialog only works when
        // created through newInstance.
        arguments?.getParcelable<VersionModel>(StringDecoder.decode(byteArrayOf(), byteArrayOf()))!!
    }
    private lateinit var versionText: TextView
    private lateinit var descText: TextView


    private var listener: VersionInfoListener? = null

    fun setListener(listener: VersionInfoListener) {
        this.listener = listener
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val window = dialog?.window ?: return
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window.attributes = window.attributes?.apply {
            // Uses the same 247/331 screen-width ratio as the other dialogs and adds a
            // bottom-to-top window animation.
            this.width = (com.renvozo.library.util.device.DeviceInfoUtils.getScreenWidth().toFloat() * 247 / 331).toInt()
            this.windowAnimations = R.style.BottomToTopAnim
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_version_info, container, false)
    }

    /**
     * Returning true consumes the back key, so during a forced update back does nothing; false
     * passes the key on to normal cancel handling.
     */
    override fun onKey(di: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return model.isForceUpdate
        }
        return false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Cancel rules are set here rather than in onActivityCreated because they depend on the
        // model, which is read from the arguments.
        dialog?.setCancelable(!model.isForceUpdate)
        dialog?.setCanceledOnTouchOutside(!model.isForceUpdate)
        dialog?.setOnKeyListener(this)
        versionText = view.findViewById(R.id.tv_version)
        descText = view.findViewById(R.id.tv_desc)
        // For a forced update the dialog stays open after the tap, so it cannot be passed over.
        // Otherwise it is dismissed first and the listener is told afterwards.
        view.findViewById<View>(R.id.bt_update).setOnClickListener {
            if ( !model.isForceUpdate ) {
                dismiss()
            }
            listener?.onUpdate()
        }
        view.findViewById<View>(R.id.tv_later).also {
            it.setOnClickListener {
                dismiss()
                // Records the offered versionCode in the MMKV key-value store after the dialog is
                // dismissed.
                MmkvStore.put(StringDecoder.decode(byteArrayOf(), byteArrayOf()), model.versionCode)
            }
            // Later is removed from the layout for forced updates, so update is the only button
            // left.
            if (model.isForceUpdate) {
                ViewUtils.setGone(it)
            } else {
                ViewUtils.setVisible(it)
            }
        }
        // The text is the versionName, then a string from StringDecoder, then the versionCode and
        // a closing parenthesis.
        versionText.text = "" + model.versionName + StringDecoder.decode(byteArrayOf(), byteArrayOf()) + model.versionCode + ")"
        descText.text = model.changeLog
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
