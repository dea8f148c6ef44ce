/*
 * Holds page report fields; the Int ones default to numbers, so getHashMap collects them even when
 * never set.
 */
package com.lanlatec.ttmj.analytics.lanlatec.entity

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * 页面类相关数据
 */
@Parcelize
class MEReportPageEntity(
    var page_type: Int = 1,            //页面类型
    var page_id: String? = null,   //页面ID
    var page_sub_id: String? = null,   //页面二级目录ID
    var page_from: String? = null,   //页面来源
    var page_entry_type: Int = 1,            //页面入口
    var launch_type: Int = 2            //导入类型
) : BaseMEReportEntity(), Parcelable {
    /**
     * Returns a new instance holding only the defaults.
     */
    override fun onCopy(): BaseMEReportEntity {
        return MEReportPageEntity()
    }
}
