/*
 * Holds one app version record that can be passed between Android components as a Parcelable,
 * built from a network version response by the companion factory.
 */
package com.lanlatec.ttmj.db.model

import android.os.Parcelable
import com.lanlatec.ttmj.network.entity.VersionEntity
import com.lanlatec.app.util.AppConstants
import kotlinx.android.parcel.Parcelize

@Parcelize
data class VersionModel(
    var id: Int,
    var title: String,
    var versionName: String,
    var versionCode: Int,
    //版本更新日志
    var changeLog: String,
    var downloadUrl: String,
    var isForceUpdate: Boolean,
    var canUpdate: Boolean
) : Parcelable {
    companion object {
        /**
         * Copies most fields from latestVersion, but takes the download URL and force-update flag
         * from the outer data object.
         */
        fun fromEntity(entity: VersionEntity): VersionModel? {
            val data = entity.data
            data?.latestVersion?.run {
                return VersionModel(
                    id,
                    title,
                    versionName,
                    versionCode,
                    changeLog,
                    data.packageUrl,
                    data.isForceUpdate,
                    // an update is offered only when recommended and newer than the app's version
                    data.isRecommendUpdate && versionCode > AppConstants.versionCode
                )
            }
            // Reached only when data or its latestVersion is null, so callers get no model.
            return null
        }
    }
}
