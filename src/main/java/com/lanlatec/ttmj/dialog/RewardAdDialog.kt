/*
 * Shows a dialog that offers paying or watching an ad, with a close button as a third exit.
 * newInstance packs the video id, video type, button text and a share-tips flag into the fragment
 * arguments, and the lazy properties read each one back on first access. Each button click logs an
 * analytics event tagged with the video id and type, calls the matching RewardAdListener method if
 * one is set, and then dismisses the dialog. setListener has to be called before a click for the
 * host to be notified.
 */
package com.lanlatec.ttmj.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.lanlatec.ttmj.R
import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.analytics.MTFPAnalyticsUtil
import com.lanlatec.ttmj.base.BaseDialogFragment
import com.lanlatec.app.util.ViewUtils

class RewardAdDialog : BaseDialogFragment() {

    companion object {
        private val tag = StringDecoder.decode(byteArrayOf(), byteArrayOf())
        /**
         * Keeps the parameters in the arguments Bundle rather than in constructor fields, so
         * Android restores them when it recreates the fragment.
         */
        fun newInstance(
            videoId: Int,
            videoType: Int,
            watchAdText: String = StringDecoder.decode(byteArrayOf(), byteArrayOf()),
            isShowShareTips: Boolean = false,
        ): RewardAdDialog {
            val dialog = RewardAdDialog()
            dialog.arguments = Bundle().apply {
                putInt(StringDecoder.decode(byteArrayOf(), byteArrayOf()), videoId)
                putInt(StringDecoder.decode(byteArrayOf(), byteArrayOf()), videoType)
                putString(StringDecoder.decode(byteArrayOf(), byteArrayOf()), watchAdText)
                putBoolean(StringDecoder.decode(byteArrayOf(), byteArrayOf()), isShowShareTips)
            }
            return dialog
        }
    }

    /**
     * Yields -1 both when there are no arguments and when the key is absent; lazy reads the Bundle
     * once and caches the result.
     */
    private val videoId by lazy {
        arguments?.getInt(StringDecoder.decode(byteArrayOf(), byteArrayOf()), -1) ?: -1
    }

    private val videoType by lazy {
        arguments?.getInt(StringDecoder.decode(byteArrayOf(), byteArrayOf()), -1) ?: -1
    }

    /**
     * Null when there are no arguments or the key holds no string; the watch-ad TextView then
     * shows empty text.
     */
    private val watchAdText by lazy {
        arguments?.getString(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
    }

    private val isShowShareTips by lazy {
        arguments?.getBoolean(StringDecoder.decode(byteArrayOf(), byteArrayOf()), false) ?: false
    }

    /**
     * Callbacks for the two non-close buttons; each one runs just before the dialog dismisses
     * itself.
     */
    interface RewardAdListener {
        fun onPay()

        fun onWatchAd()
    }

    /**
     * Held only in memory; while it is null, clicks still log their event and dismiss but notify
     * no one.
     */
    private var listener: RewardAdListener? = null

    fun setListener(listener: RewardAdListener) {
        this.listener = listener
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Returns early when there is no dialog window, which leaves the default background and
        // width.
        val window = dialog?.window ?: return
        // A transparent window background means only the inflated layout draws anything behind the
        // content.
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window.attributes = window.attributes?.apply {
            // Width is 247/331 of the screen width, about 75%; for example, 1080 * 247 / 331 =
            // 805.9, which toInt truncates to 805 px.
            this.width = (com.renvozo.library.util.device.DeviceInfoUtils.getScreenWidth().toFloat() * 247 / 331).toInt()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_reward_ad, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.tv_watch_ad).text = watchAdText
        view.findViewById<View>(R.id.iv_close).setOnClickListener {
            // Close only logs and dismisses, so neither listener method is called.
            MTFPAnalyticsUtil.onEvent(StringDecoder.decode(byteArrayOf(), byteArrayOf()), hashMapOf(StringDecoder.decode(byteArrayOf(), byteArrayOf()) to videoId, StringDecoder.decode(byteArrayOf(), byteArrayOf()) to videoType))
            dismiss()
        }
        view.findViewById<View>(R.id.bt_pay).setOnClickListener {
            MTFPAnalyticsUtil.onEvent(StringDecoder.decode(byteArrayOf(), byteArrayOf()), hashMapOf(StringDecoder.decode(byteArrayOf(), byteArrayOf()) to videoId, StringDecoder.decode(byteArrayOf(), byteArrayOf()) to videoType))
            // The listener is called before dismiss, so it runs while the dialog is still showing.
            listener?.onPay()
            dismiss()
        }
        view.findViewById<View>(R.id.tv_watch_ad).setOnClickListener {
            MTFPAnalyticsUtil.onEvent(StringDecoder.decode(byteArrayOf(), byteArrayOf()), hashMapOf(StringDecoder.decode(byteArrayOf(), byteArrayOf()) to videoId, StringDecoder.decode(byteArrayOf(), byteArrayOf()) to videoType))
            listener?.onWatchAd()
            dismiss()
        }
        // The share tip is hidden with gone, not invisible, so it takes up no layout space when
        // the flag is false.
        val tvDownloadShareTips = view.findViewById<View>(R.id.tv_download_share_tips)
        if (isShowShareTips) {
            ViewUtils.setVisible(tvDownloadShareTips)
        } else {
            ViewUtils.setGone(tvDownloadShareTips)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
