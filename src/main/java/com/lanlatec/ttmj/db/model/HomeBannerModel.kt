/*
 * Stores one home-page carousel banner as a Room table row and can be passed between Android
 * components as a Parcelable. The companion factory turns a network banner entry into this model,
 * or into null when there is none.
 */
package com.lanlatec.ttmj.db.model

import android.os.Parcelable
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.lanlatec.ttmj.network.entity.HomeBannerEntity
import kotlinx.android.parcel.Parcelize

@Entity(tableName = "home_banner_model")
@Parcelize
data class HomeBannerModel(
    @PrimaryKey(autoGenerate = true)
    var dbId: Int = 0,

    /**
     * 主页轮播图图片链接
     */
    val imgUrl: String,
    /**
     * 主页轮播图标题
     */
    val title: String,
    /**
     * 跳转方式
     */
    val jumpProtocolType: Int,
    /**
     * 跳转链接
     */
    val jumpProtocolUrl: String,
) : Parcelable {
    companion object HomeBannerFactory {
        /**
         * Returns null when the network entry is null. It copies the four banner fields and leaves
         * dbId at 0, which Room's autoGenerate treats as unset, so inserting the result gets a
         * fresh row id.
         */
        fun fromBannerList(list: HomeBannerEntity.Data.BannerList?): HomeBannerModel? =
            list?.let {
                HomeBannerModel(
                    imgUrl = list.imgUrl,
                    title = list.title,
                    jumpProtocolType = list.jumpProtocolType,
                    jumpProtocolUrl = list.jumpProtocolUrl
                )
            }

    }
}
