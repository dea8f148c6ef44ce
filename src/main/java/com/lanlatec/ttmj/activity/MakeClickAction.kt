package com.lanlatec.ttmj.activity

import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.db.AppDatabaseManager
import com.lanlatec.ttmj.db.model.VideoTemplateModel
import com.lanlatec.app.util.MmkvStore

internal class MakeClickAction(
    private val model: VideoTemplateModel,
    private val filePath: String,
    private val activity: FaceDetailActivity
) : (Boolean) -> Unit {
    override fun invoke(t: Boolean) {
        if (t) {
            // 是否是会员
            val isVip = (AppDatabaseManager.getInstance().localSource.user?.isVip == true)
            if (isVip) {
                FaceDetailActivity.goMakingStatic(
                    activity,
                    filePath,
                    model
                )
                return
            }

            // coinNumber.compareTo returns 1 only when the template costs more than the user's coins
            val compareTo =
                model.coinNumber.compareTo(AppDatabaseManager.getInstance().localSource.user?.coinNumber)
            if (compareTo != 1) {
                FaceDetailActivity.goMakingStatic(
                    activity,
                    filePath,
                    model
                )
                return
            }
        }
        activity.mergeButton.post {
            showPaymentOrMake(activity, model, filePath)
        }
    }

    private companion object {
        fun showPaymentOrMake(
            activity: FaceDetailActivity,
            model: VideoTemplateModel,
            filePath: String
        ) {
            if (activity.isCanBuyCoin &&
                MmkvStore.getBoolean(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            ) {
                FaceDetailActivity.showUseCoinDialogStatic(model, activity, filePath)
            } else {
                FaceDetailActivity.goPaymentStatic(activity, model)
            }
        }
    }

}
