/*
 * Decides what the make button does once its check result arrives. A true result sends VIP users,
 * and users whose coins cover the template's cost, straight to submission. Every other case,
 * including a false result, falls through to a posted step that opens either the bottom use dialog
 * or the payment screen.
 */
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
            val isVip = (AppDatabaseManager.getInstance().getLocalSource().getUser()?.isVip == true)
            if (isVip) {
                activity.submit(
                    model,
                    filePath
                )
                return
            }

            // coinNumber.compareTo returns 1 only when the template costs more than the user's coins
            val compareTo =
                model.coinNumber.compareTo(AppDatabaseManager.getInstance().getLocalSource().getUser()?.coinNumber)
            // Example: a cost of 10 against 10 coins gives 0 and submits, while a cost of 12
            // against 10 coins gives 1 and falls through to the payment step.
            if (compareTo != 1) {
                activity.submit(
                    model,
                    filePath
                )
                return
            }
        }
        // View.post runs the dialog-or-payment choice on the UI thread, after the work that is
        // currently queued there.
        activity.useToMerge.post {
            showPaymentOrMake(activity, model, filePath)
        }
    }

    private companion object {
        fun showPaymentOrMake(
            activity: FaceDetailActivity,
            model: VideoTemplateModel,
            filePath: String
        ) {
            // The bottom dialog is offered only when the activity allows buying coins and the
            // stored flag is true. Otherwise the user goes to payment for the template.
            if (activity.userCanBuyCoin &&
                MmkvStore.getBoolean(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            ) {
                activity.showBottomUseDialog(model, filePath)
            } else {
                activity.goPayment(model)
            }
        }
    }

}
