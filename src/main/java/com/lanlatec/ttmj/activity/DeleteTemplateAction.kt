/*
 * Provides a no-argument action that deletes the activity's current template record, when one
 * exists, and then finishes the activity.
 */
package com.lanlatec.ttmj.activity

import com.lanlatec.ttmj.db.AppDatabaseManager
import com.lanlatec.app.util.Executors

/**
 * 删除当前模版
 */
class DeleteTemplateAction internal constructor(
        private val activity: FaceVideoRecordActivity
) : () -> Unit {
    override fun invoke() {
        // A null model skips the delete but still closes the page.
        val model = FaceVideoRecordActivity.getTemplateModelOf(activity)
        if (model != null) {
            AppDatabaseManager.getInstance().getMagicFaceTemplateDao().delete(model)
        }
        // Finishing is posted through executeMain, so the activity is closed on the main thread
        // whichever thread runs invoke.
        Executors.executeMain { activity.finish() }
    }
}
