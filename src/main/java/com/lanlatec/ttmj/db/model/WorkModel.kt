/*
 * Room stores each work as a row in the work_model table, and the class is Parcelable so a row can
 * be passed between Android components. The companion builds rows from two network response shapes
 * that carry the same fields, and picks which status value to show. The key is dbId, not the
 * server id, and the entity declares no unique index, so inserting the same work twice gives two
 * rows.
 */
package com.lanlatec.ttmj.db.model

import android.os.Parcelable
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.lanlatec.ttmj.network.entity.MergeResultEntity
import com.lanlatec.ttmj.network.entity.MineWorkEntity
import kotlinx.android.parcel.Parcelize

/**
 * 作品模型 -数据库实体类
 */
@Parcelize
@Entity(tableName = "work_model")
data class WorkModel(

    @PrimaryKey(autoGenerate = true)  // 自增主键
    var dbId: Int = 0,  // 数据库行 ID
    var id: Int, // 视频 ID
    val uid: Int, // 用户 UID
    val status: Int, // 状态
    val videoTemplateId: Int, // 视频模板 ID
    val videoUrl: String, // 视频 URL
    val videoUrlWithWatermark: String, // 带水印视频 URL
    val watermarkStatus: Int, // 水印状态
    val validDeadline: Long,// 视频过期时间
    val imgUrl: String, // 图片 URL
    val firstFrameUrl: String, // 视频首帧图片地址
    val videoTemplateType: Int, // 视频模板类型
    val isVip: Boolean = false,
    val videoUrlCoverUrl: String,
    val videoUrlFirstFrameUrl: String,
    val videoUrlGifUrl: String,
    val estimateProcessTime: Int, // 视频预计处理的时间
    val retryTimes: Int,
    val retryInterval: Int,
    // 播放类型
    var playType: Int,
    var unlockType :Int // 解锁类型
) : Parcelable {
    /**
     * Both converters return null for null input. They leave dbId at 0, which Room's autoGenerate
     * treats as unset, so each inserted row gets a new key.
     */
    companion object {
        /**
         * 将 MergeResultEntity.Data.Opus 转换为 WorkModel
         */
        fun fromOpus(opus: MergeResultEntity.Data.Opus?): WorkModel? {
            // A null opus yields null rather than a default model, so callers must handle a
            // missing work.
            return opus?.let {
                // validDeadline is multiplied by 1000 as a Long, so 90 becomes 90000. Any other
                // field is copied unchanged, except that type becomes playType.
                WorkModel(
                    id = it.id,
                    uid = it.uid,
                    status = it.status,
                    videoTemplateId = it.videoTemplateId,
                    videoUrl = it.videoUrl,
                    videoUrlWithWatermark = it.videoUrlWithWatermark,
                    watermarkStatus = it.watermarkStatus,
                    validDeadline = it.validDeadline * 1000L, // 时间转换为毫秒
                    imgUrl = it.imgUrl,
                    firstFrameUrl = it.firstFrameUrl,
                    videoTemplateType = it.videoTemplateType,
                    isVip = it.isVip,
                    videoUrlCoverUrl = it.videoUrlCoverUrl,
                    videoUrlFirstFrameUrl = it.videoUrlFirstFrameUrl,
                    videoUrlGifUrl = it.videoUrlGifUrl,
                    estimateProcessTime = it.estimateProcessTime,
                    retryTimes = it.retryTimes,
                    retryInterval = it.retryInterval,
                    playType = it.type,// 使用 type 作为 playType
                    unlockType = it.unlockType
                )
            }
        }
/**
         * 将 MineWorkEntity.Data.OpusList 转换为 WorkModel
         */
        fun fromOpusList(opusList: MineWorkEntity.Data.OpusList?): WorkModel? {
            // This mapping matches fromOpus field for field. A new column added to one converter
            // needs the same change in the other.
            return opusList?.let {
                WorkModel(
                    id = it.id,
                    uid = it.uid,
                    status = it.status,
                    videoTemplateId = it.videoTemplateId,
                    videoUrl = it.videoUrl,
                    videoUrlWithWatermark = it.videoUrlWithWatermark,
                    watermarkStatus = it.watermarkStatus,
                    validDeadline = it.validDeadline * 1000L, // 时间转换为毫秒
                    imgUrl = it.imgUrl,
                    firstFrameUrl = it.firstFrameUrl,
                    videoTemplateType = it.videoTemplateType,
                    isVip = it.isVip,
                    videoUrlCoverUrl = it.videoUrlCoverUrl,
                    videoUrlFirstFrameUrl = it.videoUrlFirstFrameUrl,
                    videoUrlGifUrl = it.videoUrlGifUrl,
                    estimateProcessTime = it.estimateProcessTime,
                    retryTimes = it.retryTimes,
                    retryInterval = it.retryInterval,
                    playType = it.type,// 使用 type 作为 playType
                    unlockType = it.unlockType
                )
            }
        }



        /**
         * 获取作品展示状态
         */
        fun getDisplayStatus(model: WorkModel): Int {
            // Only playType 0 makes the VIP flag matter. For example, with status 2 and
            // watermarkStatus 1, playType 0 returns 2 when isVip is true and 1 when it is false.
            // Any other playType returns 2.
            return when {
                // 播放类型为 0：根据作品 VIP 标记决定取状态还是水印状态
                model.playType == 0 -> {
                    if (model.isVip) {
                        model.status
                    } else {
                        // A work that is not VIP under playType 0 reports its watermark status
                        // instead of its status.
                        model.watermarkStatus
                    }
                }
                // 其他播放类型：直接取状态
                else -> {
                    // Any playType other than 0, including negative values, falls through to this
                    // branch.
                    model.status
                }
            }
        }
    }
}
