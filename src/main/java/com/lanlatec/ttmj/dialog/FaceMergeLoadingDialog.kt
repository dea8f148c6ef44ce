/*
 * Shows a small loading box with a description line that the user cannot dismiss by touch or the
 * back key. newInstance puts the description into the arguments bundle, and the lazy description
 * property reads it back the first time the view is built. onActivityCreated makes the window
 * background transparent and sizes it to 170 by 150 dp. onViewCreated turns off cancelling and
 * registers the fragment as its own key listener, and onKey swallows the back key.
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
import com.lanlatec.app.util.DisplayUtils

class FaceMergeLoadingDialog: BaseDialogFragment(), DialogInterface.OnKeyListener {
    /**
     * Read once on first access and then cached; gives an empty string when there are no arguments
     * or the entry is missing.
     */
    val description: String by lazy {
        arguments?.getString(StringDecoder.decode(byteArrayOf(), byteArrayOf())) ?: ""
    }
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.window?.run {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // The attributes are assigned back to the window, which is what applies the new width
            // and height.
            attributes = attributes?.apply {
                width = DisplayUtils.dpToPxInt(170)
                height = DisplayUtils.dpToPxInt(150)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_face_merge_loading, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.apply {
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            setOnKeyListener(this@FaceMergeLoadingDialog)
        }
        view.findViewById<TextView>(R.id.tv_desc).text = description
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Returns true for KEYCODE_BACK on both key-down and key-up, so back presses are consumed
     * here. Every other key returns false and is handled normally.
     */
    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        return keyCode == KeyEvent.KEYCODE_BACK
    }

    companion object {
        fun newInstance(description: String = StringDecoder.decode(byteArrayOf(), byteArrayOf())): FaceMergeLoadingDialog {
            return FaceMergeLoadingDialog().apply {
                arguments = Bundle().apply {
                    putString(StringDecoder.decode(byteArrayOf(), byteArrayOf()),description)
                }
            }
        }
    }
}
