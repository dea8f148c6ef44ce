/*
 * Holds the topic ID and name for reporting; getHashMap drops either one if it is null or an empty
 * string.
 */
package com.lanlatec.ttmj.analytics.lanlatec.entity

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
class MEReportTopicEntity(
    var topic_id: String? = null,//话题ID
    var topic_name: String? = null//话题名称
) : BaseMEReportEntity(), Parcelable {

    override fun onCopy(): BaseMEReportEntity {
        return MEReportTopicEntity()
    }
}
