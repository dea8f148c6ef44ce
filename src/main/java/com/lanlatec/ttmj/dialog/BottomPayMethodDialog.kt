/*
 * Shows a full-width dialog anchored to the bottom of the screen that hosts a payment method
 * fragment. Callers build it through create, which stores two strings and a serializable map in
 * the arguments. The lazy properties read these back and default to empty values. onCreateView
 * hands them to the fragment that the switcher places in the fl_pay container. The dialog closes
 * on the close button or when a config state with pageSize 3 arrives on the LiveData bus, and
 * every dismissal removes all child fragments. Analytics page begin and end calls bracket each
 * resumed period.
 */
package com.lanlatec.ttmj.dialog

import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.lanlatec.ttmj.R
import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.analytics.MTFPAnalyticsUtil
import com.lanlatec.ttmj.base.BaseDialogFragment
import com.lanlatec.ttmj.fragment.PayMethodFragment
import com.lanlatec.ttmj.livedata.ConfigState
import com.lanlatec.app.util.FragmentSwitcher
import com.lanlatec.app.util.LiveDataBus
import java.lang.ref.WeakReference

class BottomPayMethodDialog : BaseDialogFragment() {
    private val pageFrom by lazy {
        arguments?.getString(StringDecoder.decode(byteArrayOf(), byteArrayOf())) ?: ""
    }
    private val clickFrom by lazy {
        arguments?.getString(StringDecoder.decode(byteArrayOf(), byteArrayOf())) ?: ""
    }
    private val uploadParam by lazy {
        // A missing argument, or missing arguments altogether, yields a new empty map rather than
        // null.
        arguments?.getSerializable(StringDecoder.decode(byteArrayOf(), byteArrayOf())) as HashMap<String, Any>? ?: HashMap()
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.dialog_bottom_pay_method, container, false)
        root.findViewById<View>(R.id.iv_close).setOnClickListener {
            dismiss()
        }
        // This first use creates the lazy switcher on childFragmentManager, so the payment
        // fragment is nested inside this dialog rather than in the hosting activity.
        switcher.showFragment(WeakReference(PayMethodFragment.FACTORY.newInstance(pageFrom, clickFrom, uploadParam)).get())
        return root
    }
    private val switcher by lazy {
        FragmentSwitcher(childFragmentManager, R.id.fl_pay)
    }
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Window settings are applied here because the dialog window exists by now. The default
        // background is replaced with a transparent colour, and the window gets MATCH_PARENT width
        // with BOTTOM gravity.
        dialog?.window?.apply {
            setBackgroundDrawable(ColorDrawable(0))
            attributes = attributes?.apply {
                width = WindowManager.LayoutParams.MATCH_PARENT
                height = WindowManager.LayoutParams.WRAP_CONTENT
                gravity = Gravity.BOTTOM
                windowAnimations = R.style.BottomToTopAnim
            }
        }
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Using this dialog as the lifecycle owner ties the observer to its lifecycle. Any
        // pageSize other than 3 leaves the dialog open.
        LiveDataBus.getInstance().getTypedLiveData(StringDecoder.decode(byteArrayOf(), byteArrayOf()), ConfigState::class.java).observe(this) {
            if (it.pageSize == 3) {
                dismiss()
            }
        }
    }
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Child fragments are cleared on every dismissal, whether it comes from the close button
        // or the config event.
        switcher.removeAllFragments()
    }
    override fun onResume() {
        super.onResume()
        MTFPAnalyticsUtil.onPageBegin(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
    }
    override fun onPause() {
        super.onPause()
        MTFPAnalyticsUtil.onPageEnd(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
    }
    override fun onDestroyView() {
        super.onDestroyView()
    }
    companion object {
        /**
         * uploadParam defaults to an empty map, so callers without upload data may omit it.
         */
        fun create(pageFrom: String, clickFrom: String, uploadParam: HashMap<String, Any> = HashMap()): BottomPayMethodDialog {
            val dialog = BottomPayMethodDialog()
            dialog.arguments = Bundle().apply {
                putString(StringDecoder.decode(byteArrayOf(), byteArrayOf()), pageFrom)
                putString(StringDecoder.decode(byteArrayOf(), byteArrayOf()), clickFrom)
                putSerializable(StringDecoder.decode(byteArrayOf(), byteArrayOf()), uploadParam)
            }
            return dialog
        }
    }
}
