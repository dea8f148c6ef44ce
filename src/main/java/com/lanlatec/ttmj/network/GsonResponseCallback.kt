/*
 * Turns raw text responses into a BaseEntity subclass and routes each outcome to onSuccess or
 * onFailure. The target type is read once in init from the subclass's generic superclass and then
 * handed to Gson. Every result is delivered through Executors.executeMain. Transport errors, null
 * parses, thrown exceptions and entities whose isSuccess() is false all end in onFailure. Each of
 * these uses -1 as the code, except server-reported failures, which keep the server's code.
 */
package com.lanlatec.ttmj.network

import com.blankj.utilcode.util.JsonUtils
import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.network.entity.BaseEntity
import com.lanlatec.network.http.HttpRequestBuilder
import com.lanlatec.ttmj.network.http.callback.TextResponseCallback
import com.lanlatec.app.util.Executors
import com.lanlatec.app.util.GsonHolder
import com.lanlatec.app.util.Logger
import com.lanlatec.app.util.SettingsLoader
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * Parses the response body into the subclass's type argument and reports the result on the main thread.
 */
abstract class GsonResponseCallback<T : BaseEntity> : TextResponseCallback() {
    /**
     * Stays null when the direct superclass is not parameterized, as with a raw subclass.
     */
    private var entityType: Type? = null
    /**
     * bean is non-null only when the server returned a parsed entity that reported failure.
     */
    abstract fun onFailure(code: Int, message: String, bean: T?)
    abstract fun onSuccess(bean: T)
    init {
        // For an anonymous object : GsonResponseCallback<MyEntity>(), this is
        // GsonResponseCallback<MyEntity>, so index 0 yields MyEntity.
        val superClass = javaClass.genericSuperclass
        entityType = if (superClass is ParameterizedType) {
            superClass.actualTypeArguments[0]
        } else {
            null
        }
    }

    override fun onError(requestBuilder: HttpRequestBuilder?, e: Exception?) {
        Executors.executeMain {
            // Exception text is shown only in debug mode, and a null exception or message becomes
            // the string "null".
            val msg =
                if (SettingsLoader.debugEnabled) e?.message.toString()
                else StringDecoder.decode(byteArrayOf(), byteArrayOf())
            onFailure(
                -1,
                msg,
                null
            )
            Logger.error(StringDecoder.decode(byteArrayOf(), byteArrayOf()), StringDecoder.decode(byteArrayOf(), byteArrayOf()) + e)
        }
    }

    override fun onSuccess(code: Int, headers: Map<String, MutableList<String>>?, response: String?) {
        try {
            Logger.verbose(TAG, StringDecoder.decode(byteArrayOf(), byteArrayOf()) + request.getUrl() + StringDecoder.decode(byteArrayOf(), byteArrayOf()) + request.getFormFields() + StringDecoder.decode(byteArrayOf(), byteArrayOf()) + JsonUtils.formatJson((request.getMultipartParts()).values.toString()) + StringDecoder.decode(byteArrayOf(), byteArrayOf()) + JsonUtils.formatJson(response))
            // Parsing runs before the switch to the main thread, and a parse exception jumps
            // straight to the catch block.
            val bean = GsonHolder.getGson().fromJson<BaseEntity>(response, entityType)
            Executors.executeMain {
                if (bean == null) {
                    Logger.error(StringDecoder.decode(byteArrayOf(), byteArrayOf()), StringDecoder.decode(byteArrayOf(), byteArrayOf()))
                    onFailure(-1, StringDecoder.decode(byteArrayOf(), byteArrayOf()), null)
                } else if (bean.isSuccess()) {
                    // This unchecked cast relies on the bean being built from entityType, which is
                    // T when it comes from the type argument.
                    onSuccess(bean as T)
                } else {
                    Logger.error(StringDecoder.decode(byteArrayOf(), byteArrayOf()), StringDecoder.decode(byteArrayOf(), byteArrayOf()) + request.getUrl() + StringDecoder.decode(byteArrayOf(), byteArrayOf()) + bean.code + StringDecoder.decode(byteArrayOf(), byteArrayOf()) + bean.msg)
                    // An empty server msg is replaced by a decoded fallback, and the entity is
                    // still passed along.
                    onFailure(bean.code, bean.msg.ifEmpty { StringDecoder.decode(byteArrayOf(), byteArrayOf()) }, bean as T)
                }
            }
        } catch (e: Exception) {
            // Failures from logging or parsing are reported here with code -1, the same as
            // transport errors.
            Executors.executeMain {
                onFailure(
                    -1,
                    if (SettingsLoader.debugEnabled) e.message.toString()
                    else StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                    null
                )
                Logger.error(StringDecoder.decode(byteArrayOf(), byteArrayOf()), StringDecoder.decode(byteArrayOf(), byteArrayOf()) + e)
            }
        }
    }
    companion object{
        private val TAG = StringDecoder.decode(byteArrayOf(), byteArrayOf())
    }
}
