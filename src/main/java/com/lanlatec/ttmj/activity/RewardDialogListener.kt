package com.lanlatec.ttmj.activity

import com.lanlatec.ttmj.db.model.VideoTemplateModel
import com.lanlatec.ttmj.dialog.RewardAdDialog
import com.lanlatec.app.util.UnionAd

class RewardDialogListener(
    private val model: VideoTemplateModel,
    private val activity: FaceDetailActivity,
    private val s: String
) : RewardAdDialog.RewardAdListener {
    override fun onDirectUse() {
        FaceDetailActivity.goPaymentStatic(activity, model)
    }

    override fun onWatchAdClicked() {
        val reward = UnionAd.Reward(activity)
        activity.showLoading()
        reward.loadAndShowReward(
            RewardAdCallback(
                activity,
                model,
                s
            )
        )
    }
}
