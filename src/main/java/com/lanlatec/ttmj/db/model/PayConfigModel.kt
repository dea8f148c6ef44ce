/*
 * Room entity and Parcelable holding one payment method row, built from a network PayTypeList by
 * fromPayTypeList. isWeixinPay and isAliPay classify a row by comparing its name against two
 * decoded tag strings each, or by its type code, and return false for null.
 */
package com.lanlatec.ttmj.db.model

import android.os.Parcelable
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.network.entity.PayConfigEntity
import kotlinx.android.parcel.Parcelize

/**
 * 支付方式
 */
@Entity(tableName = "pay_config_model")
@Parcelize
data class PayConfigModel(
    @PrimaryKey(autoGenerate = true) var dbId: Int = 0,
    var type: Int,
    var name: String,
    var isDefault: Boolean = false,
) : Parcelable {

    companion object {

        /**
         * Each tag is decoded once, when the companion object is first used, and then reused by
         * every comparison below.
         */
        private val WEIXIN_TAG = StringDecoder.decode(
            byteArrayOf(),
            byteArrayOf()
        )

        private val WEIXIN_TAG_CHN = StringDecoder.decode(
            byteArrayOf(),
            byteArrayOf()
        )

        private val ALI_TAG = StringDecoder.decode(
            byteArrayOf(),
            byteArrayOf()
        )

        private val ALI_TAG_CHN = StringDecoder.decode(
            byteArrayOf(),
            byteArrayOf()
        )

        /**
         * 将网络协议类转为数据库实体类
         */
        fun fromPayTypeList(data: PayConfigEntity.Data.PayTypeList?) = data?.let {
            // Passing 0 for dbId lets autoGenerate assign a fresh key on insert, and a null input
            // yields null instead of a model.
            PayConfigModel(0, it.type, it.name, it.isDefault)
        }

        fun isWeixinPay(info: PayConfigModel?): Boolean {
            if (info == null) return false
            // A name match or the type code alone is enough, so a row named with a Weixin tag but
            // typed 2 passes both checks.
            return info.name == WEIXIN_TAG ||
                    info.name == WEIXIN_TAG_CHN ||
                    info.type == 1
        }

        fun isAliPay(info: PayConfigModel?): Boolean {
            if (info == null) return false
            return info.name == ALI_TAG ||
                    info.name == ALI_TAG_CHN ||
                    info.type == 2
        }

    }

}
