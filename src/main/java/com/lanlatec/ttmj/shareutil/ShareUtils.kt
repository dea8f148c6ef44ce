/*
 * share checks the type and that WeChat is installed on the calling thread, reporting either
 * failure at once through callback.onError. After that, a new thread fetches the thumbnail, and
 * building and sending the message is posted back to the main looper, so the later callback runs
 * on the main thread. loadThumb turns every failure into null, and the message then goes out
 * without thumbData. Only onSuccess and onError are called here.
 */
package com.lanlatec.ttmj.shareutil

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import com.lanlatec.app.util.Logger
import com.lanlatec.ttmj.shareutil.share.SimpleShareCallback
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.ByteArrayOutputStream

/**
 * 网页分享到微信：shareType 3 为微信好友，4 为朋友圈。
 * 缩略图按 image 地址下载，缩放后随消息发给微信；交给微信即为成功。
 */
object ShareUtils {
    const val TYPE_WX = 3
    const val TYPE_WX_TIMELINE = 4

    private const val TAG = "ShareUtils"
    private const val THUMB_SIZE = 150

    @JvmStatic
    fun share(
        activity: Activity,
        shareType: Int,
        title: String,
        description: String,
        link: String,
        image: String,
        callback: SimpleShareCallback,
    ) {
        // Any other value fails before the WeChat API is created, so no thread is started.
        if (shareType != TYPE_WX && shareType != TYPE_WX_TIMELINE) {
            callback.onError(IllegalArgumentException("unsupported share type $shareType"))
            return
        }
        val appId = ShareSdk.settings.appId
        // The API is created from the application context with the appId held in
        // ShareSdk.settings, which stays empty if init never ran.
        val api = WXAPIFactory.createWXAPI(activity.applicationContext, appId, true)
        api.registerApp(appId)
        // Checked synchronously: with WeChat missing, onError fires on the caller's thread and
        // nothing is downloaded.
        if (!api.isWXAppInstalled) {
            callback.onError(IllegalStateException("WeChat is not installed"))
            return
        }
        val mainHandler = Handler(Looper.getMainLooper())
        // loadThumb makes a blocking network call, so it runs on a fresh thread; the send is then
        // posted back to the main looper.
        Thread {
            val thumb = loadThumb(image)
            mainHandler.post {
                val message = WXMediaMessage(WXWebpageObject(link))
                message.title = title
                message.description = description
                if (thumb != null) {
                    message.thumbData = thumb
                }
                val req = SendMessageToWX.Req()
                // The transaction tag is the word webpage followed by the current time in
                // milliseconds.
                req.transaction = "webpage" + System.currentTimeMillis()
                req.message = message
                req.scene = if (shareType == TYPE_WX) {
                    SendMessageToWX.Req.WXSceneSession
                } else {
                    SendMessageToWX.Req.WXSceneTimeline
                }
                // sendReq only reports whether the request was handed over, so onSuccess fires at
                // that point, not when the user finishes sharing.
                if (api.sendReq(req)) {
                    callback.onSuccess()
                } else {
                    callback.onError(IllegalStateException("WeChat refused the share request"))
                }
            }
        }.start()
    }

    // 下载并缩放缩略图，失败时不带缩略图分享
    private fun loadThumb(image: String): ByteArray? {
        // An empty image address means sharing without a thumbnail and making no request.
        if (image.isEmpty()) {
            return null
        }
        return try {
            // A blocking call on a new OkHttp client; a null body yields null.
            val bytes = OkHttpClient().newCall(Request.Builder().url(image).build()).execute().use {
                it.body?.bytes()
            } ?: return null
            val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size) ?: return null
            // Scaled to exactly 150x150 whatever the aspect ratio, so a 600x300 picture is
            // squashed to 150x150; it is then encoded as JPEG at quality 85.
            val scaled = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true)
            val out = ByteArrayOutputStream()
            scaled.compress(Bitmap.CompressFormat.JPEG, 85, out)
            out.toByteArray()
        } catch (e: Exception) {
            // The error is swallowed either way and only logged when debug is on.
            if (ShareSdk.settings.debug) {
                Logger.errorWithThrowable(TAG, "thumb $image", e)
            }
            null
        }
    }
}
