/*
 * Connects the reward dialog's two choices to the detail screen. Paying opens payment for the
 * template. Watching an ad calls the activity's show, then loads and shows a reward ad whose
 * RewardAdCallback may later submit the template with s.
 */
package com.lanlatec.ttmj.activity

import com.lanlatec.ttmj.db.model.VideoTemplateModel
import com.lanlatec.ttmj.dialog.RewardAdDialog
import com.lanlatec.app.util.UnionAd

class RewardDialogListener(
    private val model: VideoTemplateModel,
    private val activity: FaceDetailActivity,
    private val s: String?
) : RewardAdDialog.RewardAdListener {
    override fun onPay() {
        activity.goPayment(model)
    }

    override fun onWatchAd() {
        val reward = UnionAd.Reward(activity)
        activity.show()
        reward.loadAndShowReward(
            RewardAdCallback(
                activity,
                model,
                s
            )
        )
    }
}
