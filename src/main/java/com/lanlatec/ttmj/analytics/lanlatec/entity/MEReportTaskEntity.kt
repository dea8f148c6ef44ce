/*
 * Holds nullable task report fields, so getHashMap leaves out each one still null; take_up_time is
 * a Float, the camera choice an Int.
 */
package com.lanlatec.ttmj.analytics.lanlatec.entity

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
class MEReportTaskEntity(
    var take_up_time: Float? = null,         //任务耗时
    var finish_status: Int? = null,         //任务完成状态
    var face_feature_id: String? = null,     //人脸后端id
    var face_feature_name: String? = null,   //人脸名字
    var share_channel: String? = null,       //分享渠道
    var novice_task_version: String? = null,         //新手任务版本号
    var take_photo_which_camera: Int? = null         //拍照时候使用的摄像头
) : BaseMEReportEntity(), Parcelable {

    /**
     * Returns a new instance with all properties null.
     */
    override fun onCopy(): BaseMEReportEntity {
        return MEReportTaskEntity()
    }
}
