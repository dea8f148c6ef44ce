/*
 * Shows a one-time tip before the user takes a photo. The companion show() decides whether to
 * display the dialog or to run the photo callback right away, based on the process-wide flag in
 * TakePictureTipsState. When the dialog is shown, its take-photo button logs an analytics event,
 * runs the callback and dismisses. The close button only dismisses. On display and on
 * confirmation, the code also logs events through MTFPAnalyticsUtil.
 */
package com.lanlatec.ttmj.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import com.lanlatec.ttmj.R
import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.analytics.MTFPAnalyticsUtil
import com.lanlatec.ttmj.base.BaseDialogFragment
import java.lang.ref.WeakReference

class TakePictureTipsDialog : BaseDialogFragment() {

    interface TakePhotoListener{
        fun onTakePhoto()
    }

    private var listener: TakePhotoListener? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val window = dialog?.window
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_take_picture_tips, container, false)
    }

    override fun onViewCreated(contentView: View, savedInstanceState: Bundle?) {
        super.onViewCreated(contentView, savedInstanceState)

        contentView.findViewById<View>(R.id.bt_take_photo).setOnClickListener {
            // Logs the event before notifying the listener, so the event is recorded even if no
            // listener is set.
            MTFPAnalyticsUtil.onEvent(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            listener?.onTakePhoto()
            dismiss()
        }
        contentView.findViewById<View>(R.id.iv_close).setOnClickListener {
            dismiss()
        }
    }

    fun setListener(listener: TakePhotoListener) {
        this.listener = listener
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object{
        private val TAG = StringDecoder.decode(byteArrayOf(), byteArrayOf())

        // 只在首次时弹出提示，之后直接回调
        fun show(manager: FragmentManager, onTakePhoto: () -> Unit) {
            // The flag is set before the dialog is displayed. Any later call therefore skips the
            // tip and invokes onTakePhoto directly. This happens even if the user closed the tip
            // without tapping take-photo, in which case the callback did not run that first time.
            if (!TakePictureTipsState.isShown()) {
                TakePictureTipsState.setShown(true)
                WeakReference(
                    TakePictureTipsDialog()
                ).get()?.let { dialog ->
                    MTFPAnalyticsUtil.onEvent(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
                    dialog.show(manager, StringDecoder.decode(byteArrayOf(), byteArrayOf()))
                    // The listener is attached after show() is called but before any click can
                    // reach the inflated buttons.
                    dialog.setListener(object :TakePhotoListener{
                        override fun onTakePhoto() {
                            onTakePhoto.invoke()
                        }
                    })
                }
            }else{
                onTakePhoto.invoke()
            }
        }
    }
}
