/*
 * Bridges calls from a WebView's JavaScript into native code. nativeCall parses the JSON payload
 * into an H5Entity on the thread that invoked it. It then posts the entity to the main thread,
 * where H5Method.jsCallNative handles it with the host.
 */
package com.lanlatec.ttmj.js

import android.webkit.JavascriptInterface
import com.lanlatec.app.util.GsonHolder
import com.lanlatec.app.util.Executors
import com.lanlatec.app.util.Logger
import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.js.entity.H5Entity
import java.lang.ref.WeakReference

/**
 * The host is held weakly, so this bridge does not by itself keep the host alive.
 */
class H5Action(private val reference: WeakReference<H5Host>) {
    companion object {
        private val TAG = StringDecoder.decode(byteArrayOf(), byteArrayOf())
    }

    @JavascriptInterface
    fun nativeCall(params: String) {
        Logger.debug(TAG, StringDecoder.decode(byteArrayOf(), byteArrayOf()) + params)
        try {
            // Gson returns null for empty input, and the call is then ignored. Malformed JSON
            // throws instead and is caught below.
            val entity = GsonHolder.getGson().fromJson(params, H5Entity::class.java) ?: return
            Executors.executeMain {
                reference.get()?.let {
                    // The lambda runs later on the main thread, so the outer catch cannot see its
                    // exceptions.
                    try {
                        H5Method.jsCallNative(it, entity)
                    } catch (t: Throwable) {
                        Logger.errorWithThrowable(StringDecoder.decode(byteArrayOf(), byteArrayOf()), StringDecoder.decode(byteArrayOf(), byteArrayOf()), t)
                    }
                }
            }
        } catch (t: Throwable) {
            Logger.errorWithThrowable(TAG, StringDecoder.decode(byteArrayOf(), byteArrayOf()), t)
        }
    }
}
