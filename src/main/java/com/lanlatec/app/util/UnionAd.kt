/*
 * Loads a rewarded video ad through the ad library and passes its lifecycle events to a callback
 * supplied by the app. Reward holds the activity weakly and loads an ad for a slot built from a
 * decoded id. Once the ad loads, Reward registers itself as the ad's interaction listener and
 * shows the ad right away. Each library event is logged under TAG, and most are forwarded to the
 * RewardCallback. onAdClose drops the ad, the callback and the activity reference, so after
 * closing the instance forwards nothing further.
 */
package com.lanlatec.app.util

import android.app.Activity
import com.renvozo.openad.data.MeituAdException
import com.renvozo.openad.data.MeituAdManager
import com.renvozo.openad.data.bean.MtAdSlot
import com.renvozo.openad.data.callback.RewardVideoAdListener
import com.renvozo.openad.data.core.reward.RewardVideoAdData
import com.lanlatec.ttmj.StringDecoder
import java.lang.ref.WeakReference

class UnionAd {

    companion object{
        private val TAG = StringDecoder.decode(byteArrayOf(), byteArrayOf())
    }

    class Reward(activity: Activity) : RewardVideoAdData.RewardAdInteractionListener {

        /**
         * Implemented by the caller. onLoaded fires just before the ad is shown, and onLoadFailed
         * covers both load failures and onError.
         */
        interface RewardCallback {
            fun onLoaded()
            fun onReward()
            fun onSkip()
            fun onAdClose()
            fun onLoadFailed()
            fun onRewardVideoClicked()
        }

        private var mRewardVideoAdData: RewardVideoAdData? = null
        /**
         * A weak reference lets a pending load avoid keeping the activity alive; get() returns
         * null once the activity has been collected.
         */
        private val mActivity: WeakReference<Activity>
        private var mRewardAdInteractionListener: RewardCallback? = null

        init {
            mActivity = WeakReference(activity)
        }

        /**
         * The listener is stored before loading so load failures can reach it too. A second call
         * replaces the earlier listener.
         */
        fun loadAndShowReward(listener: RewardCallback) {
            mRewardAdInteractionListener = listener
            val mtAdSlot: MtAdSlot? = MtAdSlot.Builder(StringDecoder.decode(byteArrayOf(), byteArrayOf())).build()
            MeituAdManager.getMtAdTemplate().loadReward(mtAdSlot, mActivity.get(), object : RewardVideoAdListener {
                override fun onAdLoad(rewardAdData: RewardVideoAdData) {
                    Logger.warn(TAG, StringDecoder.decode(byteArrayOf(), byteArrayOf()))
                    mRewardVideoAdData = rewardAdData
                    mRewardAdInteractionListener?.onLoaded()
                    // Registering this Reward sends show, reward, skip, close and error events to
                    // the overrides below.
                    rewardAdData.setRewardAdInteractionListener(this@Reward)
                    rewardAdData.showRewardVideoAd(mActivity.get())
                }

                override fun onAdLoadFailed(e: MeituAdException) {
                    Logger.warn(TAG, StringDecoder.decode(byteArrayOf(), byteArrayOf()) + e.toString())
                    mRewardAdInteractionListener?.onLoadFailed()
                }

            })
        }

        override fun onAdShow() {
            //广告展示
            Logger.warn(TAG, StringDecoder.decode(byteArrayOf(), byteArrayOf()))
        }

        override fun onAdClose() {
            Logger.warn(TAG, StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            mRewardVideoAdData = null
            mRewardAdInteractionListener?.onAdClose()
            mRewardAdInteractionListener = null
            // Clearing the reference releases the activity, together with the listener released
            // above.
            mActivity.clear()
        }

        override fun onSkip() {
            Logger.warn(TAG, StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            mRewardAdInteractionListener?.onSkip()
        }

        /**
         * Completion, caching and preparation events are only logged, not forwarded.
         */
        override fun onVideoComplete() {
            Logger.warn(TAG, StringDecoder.decode(byteArrayOf(), byteArrayOf()))

        }

        override fun onVideoCached() {
            Logger.warn(TAG, StringDecoder.decode(byteArrayOf(), byteArrayOf()))

        }

        override fun onVideoPrepared() {
            Logger.warn(TAG, StringDecoder.decode(byteArrayOf(), byteArrayOf()))
        }

        override fun onReward() {
            Logger.warn(TAG, StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            mRewardAdInteractionListener?.onReward()
        }

        override fun onRewardVideoClicked() {
            Logger.warn(TAG, StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            mRewardAdInteractionListener?.onRewardVideoClicked()
        }

        override fun onError(i: Int, s: String) {
            Logger.warn(TAG, StringDecoder.decode(byteArrayOf(), byteArrayOf()) + i + StringDecoder.decode(byteArrayOf(), byteArrayOf()) + s)
            // An error is reported through onLoadFailed, the same callback used when loading
            // fails.
            mRewardAdInteractionListener?.onLoadFailed()
        }
    }
}
