/*
 * Holds payment report fields, all nullable, so getHashMap collects only those that were set; the
 * prices are Float values.
 */
package com.lanlatec.ttmj.analytics.lanlatec.entity

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
class MEReportPayEntity(
    var pay_status: Int? = null,//支付状态
    var pay_template_id: Int? = null,//内容模板ID
    var pay_template_name: String? = null,//内容模板名称
    var pay_template_type: Int? = null,//内容模板类型
    var pay_channel: String? = null,//支付渠道号
    var pay_type: Int? = null,//支付方式
    var pay_price: Float? = null,//支付金额
    var pay_origin_price: Float? = null//原价
) : BaseMEReportEntity(), Parcelable {
    /**
     * Returns a new instance whose properties are all null.
     */
    override fun onCopy(): BaseMEReportEntity {
        return MEReportPayEntity()
    }
}
