/*
 * Handles the callbacks of one reward ad shown for a template. onReward sets rewarded and
 * onAdClose reads it, so the template is submitted with s only if onReward fired before the close;
 * otherwise a toast is shown. Loaded, reward, click and skip events are each sent to analytics
 * with the template's id and type. The failure, loaded, close and reward callbacks also call the
 * activity's dismiss.
 */
package com.lanlatec.ttmj.activity

import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.analytics.MTFPAnalyticsUtil
import com.lanlatec.ttmj.db.model.VideoTemplateModel
import com.lanlatec.app.util.ToastUtil
import com.lanlatec.app.util.UnionAd

class RewardAdCallback(
    private val activity: FaceDetailActivity,
    private val model: VideoTemplateModel,
    private val s: String?
) : UnionAd.Reward.RewardCallback {
    // 是否激励成功
    var rewarded = false
    override fun onLoadFailed() {
        // A load failure sends no analytics event and submits nothing.
        ToastUtil.showToast(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
        activity.dismiss()
    }

    override fun onLoaded() {
        activity.dismiss()
        MTFPAnalyticsUtil.onEvent(
            StringDecoder.decode(byteArrayOf(), byteArrayOf()),
            hashMapOf(
                StringDecoder.decode(byteArrayOf(), byteArrayOf()) to model.id,
                StringDecoder.decode(byteArrayOf(), byteArrayOf()) to model.type
            )
        )
    }

    override fun onAdClose() {
        activity.dismiss()
        // If onReward has not fired by the time the ad closes, this stays false and no submission
        // happens.
        if (rewarded) {
            // 调起制作
            activity.submit(model, s)
        } else {
            ToastUtil.showToast(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
        }
    }

    override fun onReward() {
        rewarded = true
        activity.dismiss()
        MTFPAnalyticsUtil.onEvent(
            StringDecoder.decode(byteArrayOf(), byteArrayOf()),
            hashMapOf(
                StringDecoder.decode(byteArrayOf(), byteArrayOf()) to model.id,
                StringDecoder.decode(byteArrayOf(), byteArrayOf()) to model.type
            )
        )
    }

    override fun onRewardVideoClicked() {
        MTFPAnalyticsUtil.onEvent(
            StringDecoder.decode(byteArrayOf(), byteArrayOf()),
            hashMapOf(
                StringDecoder.decode(byteArrayOf(), byteArrayOf()) to model.id,
                StringDecoder.decode(byteArrayOf(), byteArrayOf()) to model.type
            )
        )
    }

    override fun onSkip() {
        MTFPAnalyticsUtil.onEvent(
            StringDecoder.decode(byteArrayOf(), byteArrayOf()),
            hashMapOf(
                StringDecoder.decode(byteArrayOf(), byteArrayOf()) to model.id,
                StringDecoder.decode(byteArrayOf(), byteArrayOf()) to model.type
            )
        )
    }
}
