/*
 * Holds nullable video report fields, mixing String identifiers with a Float size and Int type
 * codes; getHashMap reports only those set to non-empty values.
 */
package com.lanlatec.ttmj.analytics.lanlatec.entity

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
class MEReportVideoEntity(
    var video_name: String? = null,  //视频名称
    var video_custom_id: String? = null,  //视频custom_id
    var video_product_id: String? = null,  //视频来源id
    var video_template_id: String? = null,  //模板ID
    var video_size: Float? = null,//视频大小
    var video_play_type: Int? = null,//视频播放类型
    var video_source: Int? = null,//视频来源
    var video_use_mode: Int? = null,//视频使用方式
    var video_up_id: String? = null,  //视频上传者id
    var video_up_name: String? = null,  //视频上传者名字
    var video_belong_to_uid: String? = null  //视频归属用户id
) : BaseMEReportEntity(), Parcelable {

    /**
     * Returns a new instance in which all eleven properties are null.
     */
    override fun onCopy(): BaseMEReportEntity {
        return MEReportVideoEntity()
    }
}
