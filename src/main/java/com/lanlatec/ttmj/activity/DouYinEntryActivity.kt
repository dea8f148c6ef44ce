/*
 * Receives intents returned by the Douyin open SDK. onCreate hands the launching intent to the
 * lazily created DouYinOpenApi, which calls back onErrorIntent, onReq or onResp on this activity.
 * A response is logged with its error code and message, then the activity finishes. A bad intent
 * is only logged, and requests get no handling.
 */
package com.lanlatec.ttmj.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler
import com.bytedance.sdk.open.aweme.common.model.BaseReq
import com.bytedance.sdk.open.aweme.common.model.BaseResp
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi
import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.app.util.Logger

/**
 * 抖音调起时使用的入口activity
 */
class DouYinEntryActivity : Activity(), IApiEventHandler {
    /**
     * Created on first access in onCreate, with this activity as the context.
     */
    private val douYinOpenApi: DouYinOpenApi by lazy {
        DouYinOpenApiFactory.create(this)
    }


    companion object {
        private val TAG = StringDecoder.decode(byteArrayOf(), byteArrayOf())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Lets the SDK parse the intent that started this activity and dispatch it to the
        // callbacks below.
        douYinOpenApi.handleIntent(intent, this)
    }

    override fun onErrorIntent(intent: Intent?) {
        Logger.error(TAG, StringDecoder.decode(byteArrayOf(), byteArrayOf()) + intent)
    }

    override fun onReq(baseReq: BaseReq) {
    }

    override fun onResp(baseResp: BaseResp) {
        val msg = StringDecoder.decode(byteArrayOf(), byteArrayOf()) + baseResp.errorCode +
            StringDecoder.decode(byteArrayOf(), byteArrayOf()) + baseResp.errorMsg
        Logger.error(TAG, StringDecoder.decode(byteArrayOf(), byteArrayOf()) + msg)
        // Closes the entry screen once a response arrives, so it does not stay open.
        finish()
    }
}
