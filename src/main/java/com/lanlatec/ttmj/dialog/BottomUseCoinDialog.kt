/*
 * Shows a bottom sheet for a video template that offers a coin option. newInstance stores the
 * template and a canUseCoin flag in the fragment arguments. The lazy properties read those values
 * back once, and onViewCreated uses them to fill in the coin count and choose the label of the use
 * button. Each of the two buttons first dismisses the sheet and then notifies the optional
 * listener set through setOnUseCoinListener. With no listener set, a click only dismisses the
 * sheet.
 */
package com.lanlatec.ttmj.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Checkable
import android.widget.TextView
import com.lanlatec.app.util.FontUtils
import com.lanlatec.ttmj.R
import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.base.BaseDialogFragment
import com.lanlatec.ttmj.db.model.VideoTemplateModel
import com.lanlatec.ttmj.view.getClickTime
import com.lanlatec.ttmj.view.setClickTime

class BottomUseCoinDialog: BaseDialogFragment() {

    companion object {

        private val TAG = StringDecoder.decode(byteArrayOf(), byteArrayOf())

        /**
         * Arguments are kept when the fragment is recreated, so the values are passed here rather
         * than through a constructor; the keys written here are the ones the lazy properties below
         * read back.
         */
        fun newInstance(model: VideoTemplateModel, canUseCoin: Boolean): BottomUseCoinDialog {
            return BottomUseCoinDialog().apply {
                arguments = Bundle().apply {
                    putParcelable(StringDecoder.decode(byteArrayOf(), byteArrayOf()), model)
                    putBoolean(StringDecoder.decode(byteArrayOf(), byteArrayOf()), canUseCoin)
                }
            }
        }
    }

    interface UseCoinListener {

        fun onPayClicked()

        fun onUseClicked()
    }

    /**
     * Held only in memory and not saved with the arguments, so after recreation it stays null
     * until setOnUseCoinListener is called again.
     */
    private var useCoinListener: UseCoinListener? = null

    /**
     * Read on first access and then cached; it is null when the arguments or the parcelable entry
     * are missing.
     */
    private val modelLazy by lazy { arguments?.getParcelable<VideoTemplateModel>(StringDecoder.decode(byteArrayOf(), byteArrayOf())) }
    private val model get() = modelLazy

    /**
     * Comparing with true turns a missing Bundle, which gives a null result, into false.
     */
    private val canUseCoinLazy by lazy { arguments?.getBoolean(StringDecoder.decode(byteArrayOf(), byteArrayOf())) == true }
    private val canUseCoin get() = canUseCoinLazy

    /**
     * The dialog and its window exist by this point, so the sheet is set here to full width,
     * wrapped height, bottom gravity and the slide-up animation style.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        dialog?.window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            attributes?.apply {
                width = ViewGroup.LayoutParams.MATCH_PARENT
                height = ViewGroup.LayoutParams.WRAP_CONTENT
                gravity = Gravity.BOTTOM
                windowAnimations = R.style.BottomToTopAnim
            }
            // Writing the attributes back through setAttributes makes the window apply the changed
            // size, gravity and animation.
            attributes = attributes
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_bottom_use_coin, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<View>(R.id.tv_coin_pay).apply {
            this.setOnClickListener {
                // ignore repeated clicks within 800 ms
                val currentTimeMillis = System.currentTimeMillis()
                // A view that implements Checkable skips the time check and reacts to every click.
                if (currentTimeMillis - this.getClickTime() > 800L || this is Checkable) {
                    this.setClickTime(currentTimeMillis)
                    // The sheet is dismissed before the listener is notified, so the callback runs
                    // after dismissal has been requested.
                    dismiss()
                    useCoinListener?.onPayClicked()
                }
            }
        }

        view.findViewById<Button>(R.id.bt_use_coin).apply {
            this.setOnClickListener {
                // ignore repeated clicks within 800 ms
                val currentTimeMillis = System.currentTimeMillis()
                if (currentTimeMillis - this.getClickTime() > 800L || this is Checkable) {
                    this.setClickTime(currentTimeMillis)
                    dismiss()
                    useCoinListener?.onUseClicked()
                }
            }
            // The label comes from canUseCoin; when there are no arguments, the flag is false and
            // the second label is shown.
            text = if (canUseCoin) StringDecoder.decode(byteArrayOf(), byteArrayOf()) else StringDecoder.decode(byteArrayOf(), byteArrayOf())
        }

        view.findViewById<TextView>(R.id.tv_coin).apply {
            // requireContext() throws when the fragment is detached, which cannot happen inside
            // onViewCreated.
            this.typeface = FontUtils.loadTypeface(requireContext(), StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            // If the model or its coinNumber is null, the text is set to null and the count shows
            // blank.
            this.text = model?.coinNumber?.toString()
        }
    }

    fun setOnUseCoinListener(listener: UseCoinListener) {
        useCoinListener = listener
    }
}
