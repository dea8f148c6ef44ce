package com.lanlatec.ttmj.db.model

import android.os.Parcelable
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.lanlatec.ttmj.network.entity.VideoTemplateDetailEntity
import com.lanlatec.ttmj.network.entity.VideoTemplateEntity
import kotlinx.android.parcel.Parcelize
import java.math.BigDecimal

/**
 * dbId is the only primary key, so nothing here stops the same template id from being stored in
 * several rows, for example one row for each listType.
 */
@Entity(tableName = "video_template_model")
@Parcelize
data class VideoTemplateModel(
    @PrimaryKey(autoGenerate = true) var dbId: Int = 0,

    var id: Int,
    var name: String,
    var url: String,
    var faceUrl: String,
    var gifUrl: String,
    var gifWidth: Int = 0,
    var gifHeight: Int = 0,
    var gifFormat: String = "",
    var imgUrl: String,
    var firstFrameUrl: String,
    var uploaderId: Int,
    var type: Int,
    var tagId: Int,
    var uploaderName: String,
    var uploaderPortraitUrl: String,
    var isLike: Boolean = false,
    var listType: Int, // LIST_TYPE_HOME, LIST_TYPE_COLLECTION or LIST_TYPE_DETAIL
    var playType: Int,
    var jumpProtocolType: Int,
    var jumpProtocolUrl: String,
    var coinNumber: BigDecimal
) : Parcelable {

    /**
     * The type constants cover the values 0, 1, 2 and 4 of the type field. No constant here stands
     * for 3.
     */
    companion object {
        const val LIST_TYPE_HOME = 1
        const val LIST_TYPE_COLLECTION = 2
        const val LIST_TYPE_DETAIL = 3

        // 免费
        const val TYPE_FREE = 0

        // 付费
        const val TYPE_PAY = 1

        // 免费试用
        const val TYPE_TRIAL = 2

        const val TYPE_AD_SHOW = 4

        /**
         * Returns null for a null template, so callers can pass an optional response field
         * straight through. tagId is fixed at -1, and the GIF width, height and format stay at 0,
         * 0 and "", because nothing from the detail entity is copied into them.
         */
        fun fromDetail(
            template: VideoTemplateDetailEntity.Data.VideoTemplate?,
            listType: Int
        ): VideoTemplateModel? {
            if (template == null) {
                return null
            }
            return VideoTemplateModel(
                id = template.id,
                name = template.name,
                url = template.url,
                faceUrl = template.faceUrl,
                gifUrl = template.gifUrl,
                gifWidth = 0,
                gifHeight = 0,
                gifFormat = "",
                imgUrl = template.imgUrl,
                firstFrameUrl = template.firstFrameUrl,
                uploaderId = template.uploaderId,
                type = template.type,
                tagId = -1,
                uploaderName = template.uploaderName,
                uploaderPortraitUrl = template.uploaderPortraitUrl,
                isLike = template.isLike,
                listType = listType,
                playType = template.playType,
                jumpProtocolType = template.jumpProtocolType,
                jumpProtocolUrl = template.jumpProtocolUrl,
                coinNumber = BigDecimal(template.coinNum)
            )
        }

        /**
         * Maps fields the same way as fromDetail, except that tagId comes from the list item and
         * the GIF fields are filled afterwards.
         */
        fun fromList(
            list: VideoTemplateEntity.Data.VideoTemplateList?,
            listType: Int
        ): VideoTemplateModel? {
            if (list == null) {
                return null
            }

            return VideoTemplateModel(
                id = list.id,
                name = list.name,
                url = list.url,
                faceUrl = list.faceUrl,
                gifUrl = list.gifUrl,
                gifWidth = 0,
                gifHeight = 0,
                gifFormat = "",
                imgUrl = list.imgUrl,
                firstFrameUrl = list.firstFrameUrl,
                uploaderId = list.uploaderId,
                type = list.type,
                tagId = list.tagId,
                uploaderName = list.uploaderName,
                uploaderPortraitUrl = list.uploaderPortraitUrl,
                isLike = list.isLike,
                listType = listType,
                playType = list.playType,
                jumpProtocolType = list.jumpProtocolType,
                jumpProtocolUrl = list.jumpProtocolUrl,
                coinNumber = BigDecimal(list.coinNum)
            ).apply {
                // apply runs after the constructor, so a null gifMetaInfo leaves the 0, 0 and ""
                // placeholders in place. Metadata with width 320 and height 240 replaces the zeros
                // with those numbers.
                list.gifMetaInfo?.let {
                    gifWidth = it.width
                    gifHeight = it.height
                    gifFormat = it.format
                }
            }
        }
    }
}
