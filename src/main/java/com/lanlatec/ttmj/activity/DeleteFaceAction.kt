/*
 * Deletes one face record from the database, then hands a selection refresh for the detail screen
 * to executeMain.
 */
package com.lanlatec.ttmj.activity

import com.lanlatec.ttmj.db.AppDatabaseManager
import com.lanlatec.ttmj.db.model.FaceModel
import com.lanlatec.app.util.Executors

internal class DeleteFaceAction(
    private val item: FaceModel,
    private val activity: FaceDetailActivity,
    private val position: Int
) : () -> Unit {
    override fun invoke() {
        // The delete runs on whatever thread invokes this action. Only the refresh of the
        // adapter's selection goes through executeMain.
        AppDatabaseManager.getInstance().getFaceDao().delete(item)

        // 刷新当前选中
        Executors.executeMain(
            RefreshSelectionAction(
                activity,
                position
            )
        )
    }
}
