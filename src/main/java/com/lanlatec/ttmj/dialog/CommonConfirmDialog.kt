/*
 * A confirmation dialog with a title, an optional description, a confirm button and an optional
 * cancel button, all read from its arguments Bundle. The companion factories pack the texts and a
 * dismiss-on-click flag into that Bundle. onViewCreated then binds the views, reads the strings
 * back, and hides the cancel button, divider and description when their text is null or empty.
 * Button clicks are debounced, passed to the listeners set through setConfirmListener or
 * setCancelListener, and then close the dialog unless the flag was false. Back presses and outside
 * touches never close it.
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
import android.widget.Checkable
import android.widget.FrameLayout
import android.widget.TextView
import com.renvozo.library.util.device.DeviceInfoUtils
import com.lanlatec.ttmj.R
import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.base.BaseDialogFragment
import com.lanlatec.ttmj.view.getClickTime
import com.lanlatec.ttmj.view.setClickTime

class CommonConfirmDialog: BaseDialogFragment(), DialogInterface.OnKeyListener {

    /**
     * Views by id, filled lazily by findCachedView and emptied in onDestroyView so cached views do
     * not outlive their hierarchy.
     */
    @JvmField
    var viewCache32: MutableMap<Int, View> = LinkedHashMap()

    /**
     * Read once, on first use, from arguments. It falls back to true when the arguments or the key
     * are missing, which matches the newInstance default.
     */
    private val clickDismiss by lazy {
        arguments?.getBoolean(
            StringDecoder.decode(byteArrayOf(), byteArrayOf())
            , true
        ) ?: true
    }

    private fun isDismissOnClick() = clickDismiss

    companion object {

        /**
         * Only title and confirm are given here; cancel, desc and clickDismiss take newInstance's
         * defaults.
         */
        @JvmOverloads
        fun createSimple(title: String, confirm: String): CommonConfirmDialog {
            return newInstance(confirm = confirm, title = title)
        }

        /**
         * An empty cancel string hides the cancel button and the divider, because onViewCreated
         * checks isNullOrEmpty.
         */
        @JvmOverloads
        fun createWithCancel(title: String, confirm: String, cancel: String): CommonConfirmDialog {
            return newInstance(cancel = cancel, confirm = confirm, title = title)
        }

        @JvmOverloads
        fun createFull(title: String, confirm: String, cancel: String, desc: String): CommonConfirmDialog {
            return newInstance(
                desc = desc,
                cancel = cancel,
                confirm = confirm,
                title = title
            )
        }

        /**
         * Stores every value in a fresh Bundle set as the fragment's arguments, so the values come
         * back when the framework recreates the fragment. Passing clickDismiss false keeps the
         * dialog open after a button click.
         */
        @JvmOverloads
        fun newInstance(
            title: String,
            confirm: String,
            cancel: String = StringDecoder.decode(byteArrayOf(), byteArrayOf()),
            desc: String = "",
            clickDismiss: Boolean = true
        ): CommonConfirmDialog {
            return CommonConfirmDialog().apply {
                Bundle().apply {
                    putString(StringDecoder.decode(byteArrayOf(), byteArrayOf()), title)
                    putString(StringDecoder.decode(byteArrayOf(), byteArrayOf()), confirm)
                    putString(StringDecoder.decode(byteArrayOf(), byteArrayOf()), cancel)
                    putString(StringDecoder.decode(byteArrayOf(), byteArrayOf()), desc)
                    putBoolean(StringDecoder.decode(byteArrayOf(), byteArrayOf()), clickDismiss)
                }.let {
                    arguments = it
                }
            }
        }

    }

    private lateinit var titleView: TextView

    private lateinit var confirmView: TextView

    private lateinit var descView: TextView

    private lateinit var cancelView: TextView

    private lateinit var container: FrameLayout

    private lateinit var dividerView: View

    private var confirmListener: ConfirmListener? = null

    private var cancelListener: CancelListener? = null

    fun setTitle(title: String) {
        titleView.text = title
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.window?.apply {
            // A transparent window background lets the inflated layout, not the default dialog
            // frame, define what shows.
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            attributes = attributes?.apply {
                // Width is 247/331 of the screen width, computed in Float before truncating. For
                // example, 1080 px gives 1080*247/331 = 805.9, which becomes 805 px.
                width = (DeviceInfoUtils.getScreenWidth().toFloat() * 247 / 331).toInt()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(
            R.layout.dialog_common_confirm,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Together with onKey consuming the back key, these settings keep the dialog open until a
        // button or code calls dismiss.
        dialog?.apply {
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            setOnKeyListener(this@CommonConfirmDialog)
        }
        container = view.findViewById(R.id.fl_container)
        titleView = view.findViewById(R.id.tv_title)
        descView = view.findViewById(R.id.tv_desc)
        cancelView = view.findViewById(R.id.tv_cancel)
        dividerView = view.findViewById(R.id.view_vertical_line)
        confirmView = view.findViewById<TextView>(R.id.tv_confirm).apply {
            setOnClickListener {
                // ignore repeated clicks within 800 ms
                val currentTime = System.currentTimeMillis()
                val lastClickTime = it.getClickTime()
                // A click counts only if more than 800 ms have passed since the time stored by
                // setClickTime. For example, with the last click at 1000, a click at 1700 is
                // ignored and one at 1801 runs. Checkable views skip the check.
                if (currentTime - lastClickTime > 800L || it is Checkable) {
                    it.setClickTime(currentTime)
                    confirmListener?.onConfirm()
                    // The listener has already run at this point, so with clickDismiss false it is
                    // still notified but the dialog stays open.
                    if (isDismissOnClick()) {
                        dismiss()
                    }
                }
            }
        }
        cancelView.also {
            it.setOnClickListener {
                val currentTime = System.currentTimeMillis()
                val lastClickTime = it.getClickTime()
                // Same 800 ms check as confirm, applied to the click time read from the cancel
                // view.
                if (currentTime - lastClickTime > 800L || it is Checkable) {
                    it.setClickTime(currentTime)
                    cancelListener?.onCancel()
                    if (isDismissOnClick()) {
                        dismiss()
                    }
                }
            }
        }

        // Each value is null when arguments are absent. A null title or confirm leaves its
        // TextView empty, and a null cancel or desc hides its view below.
        val title = arguments?.getString(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
        val confirm = arguments?.getString(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
        val cancel = arguments?.getString(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
        val desc = arguments?.getString(StringDecoder.decode(byteArrayOf(), byteArrayOf()))

        titleView.text = title
        confirmView.text = confirm
        cancelView.apply {
            visibility = if (cancel.isNullOrEmpty()) {
                View.GONE
            } else {
                View.VISIBLE
            }
        }
        // The divider follows the cancel button's visibility.
        dividerView.apply {
            visibility = if (cancel.isNullOrEmpty()) {
                View.GONE
            } else {
                View.VISIBLE
            }
        }
        cancelView.text = cancel
        descView.apply {
            visibility = if (desc.isNullOrEmpty()) {
                View.GONE
            } else {
                View.VISIBLE
            }
        }
        descView.text = desc
    }

    /**
     * Replaces everything in fl_container with the given view. This needs onViewCreated to have
     * run first, since container is lateinit.
     */
    fun replaceContent(contentView: View, params: ViewGroup.LayoutParams) {
        container.removeAllViews()
        container.addView(contentView, params)
    }

    /**
     * Changes only the text, not the visibility, so a cancel button hidden at creation stays
     * hidden.
     */
    fun setCancelText(text: String) {
        cancelView.text = text
    }

    fun setConfirmText(text: String) {
        confirmView.text = text
    }

    /**
     * Like setCancelText, this leaves visibility as onViewCreated set it.
     */
    fun setDesc(desc: String) {
        descView.text = desc
    }

    fun setCancelListener(listener: CancelListener) {
        this.cancelListener = listener
    }

    fun setConfirmListener(listener: ConfirmListener) {
        this.confirmListener = listener
    }

    fun interface ConfirmListener {
        fun onConfirm()
    }

    fun interface CancelListener {
        fun onCancel()
    }

    override fun clearViewCache() {
        viewCache32.clear()
    }

    /**
     * Checks the cache first, then the fragment's root view. A miss (no root view or no matching
     * id) returns null and is not cached, so a later call tries again.
     */
    override fun findCachedView(id: Int): View? {
        val cache = viewCache32
        var cached = cache[id]
        if (cached == null) {
            cached = view?.findViewById(id) ?: return null
            cache[id] = cached
        }
        return cached
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    /**
     * Consumes every back key event, both down and up, so the system never closes the dialog;
     * other keys return false and go through normal handling.
     */
    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        return keyCode == KeyEvent.KEYCODE_BACK
    }

}
