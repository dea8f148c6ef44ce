/*
 * Holds the fields of a WeChat pay request as private mutable strings that other code reaches only
 * through the read and write methods. The Factory companion builds an instance from a network
 * OrderBuyEntity. WechatPayHelper later copies each field into a PayReq through the read methods.
 */
package com.lanlatec.ttmj.pay.weixin

import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.network.entity.OrderBuyEntity

/**
 * Every field defaults to an empty string, so a PayOrder built without arguments holds blanks
 * rather than nulls. Because this is a data class, equals, hashCode and copy still use these
 * private properties.
 */
data class PayOrder(
    private var appId: String = "",
    private var partnerId: String = "",
    private var prepayId: String = "",
    private var packageValue: String = "",
    private var nonceStr: String = "",
    private var timeStamp: String = "",
    private var sign: String = ""
) {

    fun readAppId(): String = appId

    fun readPartnerId(): String = partnerId

    fun readPrepayId(): String = prepayId

    fun readPackageValue(): String = packageValue

    fun readNonceStr(): String = nonceStr

    fun readTimeStamp(): String = timeStamp

    fun readSign(): String = sign

    fun writeAppId(value: String) {
        appId = value
    }

    fun writeNonceStr(value: String) {
        nonceStr = value
    }

    fun writePackageValue(value: String) {
        packageValue = value
    }

    fun writePartnerId(value: String) {
        partnerId = value
    }

    fun writePrepayId(value: String) {
        prepayId = value
    }

    fun writeSign(value: String) {
        sign = value
    }

    fun writeTimeStamp(value: String) {
        timeStamp = value
    }

    companion object Factory {
        /**
         * Returns null both for a null entity and for an entity whose data is null.
         * WechatPayHelper.startPay answers a null order with PayEvent 10 and sends no request.
         */
        fun fromEntity(orderBuyEntity: OrderBuyEntity?): PayOrder? {
            if (orderBuyEntity == null) return null
            val orderBuyBean = orderBuyEntity.data ?: return null
            // The bean's noncestr and timestamp fill nonceStr and timeStamp, and every other field
            // keeps its bean name.
            return PayOrder(
                appId = orderBuyBean.appId,
                partnerId = orderBuyBean.partnerId,
                prepayId = orderBuyBean.prepayId,
                packageValue = orderBuyBean.packageValue,
                nonceStr = orderBuyBean.noncestr,
                timeStamp = orderBuyBean.timestamp,
                sign = orderBuyBean.sign
            )
        }
    }

    /**
     * Builds the text as a decoded label before each value, in constructor order, and closes it
     * with a parenthesis. The sign is included in the output.
     */
    override fun toString(): String {
        return StringDecoder.decode(byteArrayOf(),
            byteArrayOf()
        ) + appId + StringDecoder.decode(byteArrayOf(),
            byteArrayOf()
        ) + partnerId + StringDecoder.decode(
            byteArrayOf(),
            byteArrayOf()
        ) + prepayId + StringDecoder.decode(
            byteArrayOf(),
            byteArrayOf()
        ) + packageValue + StringDecoder.decode(
            byteArrayOf(),
            byteArrayOf()
        ) + nonceStr + StringDecoder.decode(
            byteArrayOf(),
            byteArrayOf()
        ) + timeStamp + StringDecoder.decode(
            byteArrayOf(),
            byteArrayOf()
        ) + sign + ")"
    }
}
