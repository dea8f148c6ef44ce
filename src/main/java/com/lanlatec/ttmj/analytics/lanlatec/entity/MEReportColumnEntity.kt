/*
 * Holds column report fields; it is parcelable, and BaseMEReportEntity maps its non-null values by
 * name.
 */
package com.lanlatec.ttmj.analytics.lanlatec.entity

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
class MEReportColumnEntity(
    var column_id: Int? = null,//入口主键ID
    var column_name: String? = null,//入口名称
    var column_entry_type: Int? = null//入口分类
) : BaseMEReportEntity(), Parcelable {

    /**
     * Returns a fresh instance with every property null.
     */
    override fun onCopy(): BaseMEReportEntity {
        return MEReportColumnEntity()
    }
}
