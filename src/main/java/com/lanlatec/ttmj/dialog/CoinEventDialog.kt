/*
 * Shows a full-screen image loaded from a URL given to newInstance. onCreateView starts the Glide
 * load and passes the inflated root view to the optional ImageListener once a non-null drawable
 * arrives. It also wires the image and close buttons so that each one notifies the optional
 * EventListener, dismisses the dialog and logs an analytics event. onViewCreated turns off
 * cancelling and routes key events to onKey, so the back key and outside taps do nothing and only
 * the two buttons close the dialog. On dismissal, the close button is hidden through the reference
 * kept in closeView.
 */
package com.lanlatec.ttmj.dialog

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.ImageViewTarget
import com.lanlatec.app.util.ViewUtils
import com.lanlatec.ttmj.R
import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.analytics.MTFPAnalyticsUtil
import com.lanlatec.ttmj.base.BaseDialogFragment
import com.lanlatec.ttmj.view.getClickTime
import com.lanlatec.ttmj.view.setClickTime

class CoinEventDialog: BaseDialogFragment(), DialogInterface.OnKeyListener {
    companion object {

        private val TAG = StringDecoder.decode(byteArrayOf(), byteArrayOf())

        fun newInstance(imageUrl: String): CoinEventDialog {
            return CoinEventDialog().apply {
                this.arguments = Bundle().apply {
                    this.putString(StringDecoder.decode(byteArrayOf(), byteArrayOf()), imageUrl)
                }
            }
        }
    }

    /**
     * A fun interface, so a Kotlin lambda can be passed to setOnImageListener.
     */
    fun interface ImageListener {

        fun onImageLoaded(dialogView: View)
    }

    interface EventListener {

        fun onCloseClicked()

        fun onImageClicked()
    }

    /**
     * Both listeners exist only in memory and are null after recreation until they are set again;
     * while a listener is null, its callbacks do nothing.
     */
    private var imageListener: ImageListener? = null

    private var eventListener: EventListener? = null

    /**
     * Read once from the arguments; it is null when the arguments or the entry are missing.
     */
    private val imageUrlLazy by lazy { arguments?.getString(StringDecoder.decode(byteArrayOf(), byteArrayOf())) }
    private val imageUrl get() = imageUrlLazy

    private var closeView: View? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The window fills the screen in both directions over a transparent background, so any
        // backdrop has to come from the layout itself.
        dialog?.window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            attributes?.apply {
                width = ViewGroup.LayoutParams.MATCH_PARENT
                height = ViewGroup.LayoutParams.MATCH_PARENT
            }
            // Writing the attributes back through setAttributes makes the window apply the new
            // size.
            attributes = attributes
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_coin_event, container, false).apply {
            val icon = this.findViewById<ImageView>(R.id.iv_icon)
            // DiskCacheStrategy.DATA stores the fetched original data on disk, so a later load of
            // the same URL can decode it without fetching it again.
            Glide
                .with(icon)
                .asDrawable()
                .load(imageUrl)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .into(object : ImageViewTarget<Drawable>(icon) {
                    // setResource can also receive null, for example when the target is cleared;
                    // the listener fires only for a real drawable, and it gets the dialog's root
                    // view rather than the icon.
                    override fun setResource(resource: Drawable?) {
                        icon.setImageDrawable(resource)
                        if (resource != null) imageListener?.onImageLoaded(this@apply)
                    }
                })

            icon.setOnClickListener {
                // ignore repeated clicks within 800 ms
                val currentTimeMillis = System.currentTimeMillis()
                if (currentTimeMillis - icon.getClickTime() > 800L || icon is Checkable) {
                    icon.setClickTime(currentTimeMillis)
                    // Here the listener runs before dismiss() and the analytics call, which is the
                    // reverse of the order BottomUseCoinDialog uses.
                    eventListener?.onImageClicked()
                    dismiss()
                    MTFPAnalyticsUtil.onEvent(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
                }
            }

            // The close view is kept in a field so that onDismiss can hide it later.
            closeView = this.findViewById<ImageView>(R.id.iv_close).apply {
                this.setOnClickListener {
                    // ignore repeated clicks within 800 ms
                    val currentTimeMillis = System.currentTimeMillis()
                    if (currentTimeMillis - this.getClickTime() > 800L || this is Checkable) {
                        this.setClickTime(currentTimeMillis)
                        eventListener?.onCloseClicked()
                        dismiss()
                        MTFPAnalyticsUtil.onEvent(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
                    }
                }
            }
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // This runs for every dismissal, including the two button handlers; closeView is null if
        // the view was never created.
        closeView?.let { ViewUtils.setGone(it) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.let {
            // With cancelling off, neither the back key nor an outside tap closes the dialog,
            // which leaves the two buttons as the only way out.
            it.setCancelable(false)
            it.setCanceledOnTouchOutside(false)
            it.setOnKeyListener(this)
        }

    }

    fun setOnEventListener(listener: EventListener) {
        eventListener = listener
    }

    fun setOnImageListener(listener: ImageListener) {
        imageListener = listener
    }

    /**
     * Returning true for KEYCODE_BACK consumes both its down and up events; every other key
     * returns false and gets the default handling.
     */
    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        // 禁止返回键
        return keyCode == KeyEvent.KEYCODE_BACK
    }
}
