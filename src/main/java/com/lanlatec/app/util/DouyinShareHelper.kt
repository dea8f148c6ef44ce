/*
 * Shares a local image to Douyin contacts, or a local video, through the Douyin open SDK. Both
 * share methods first check that the app is installed. They then turn the file path into a
 * shareable string with toShareUri and wrap it in the SDK's media object inside MediaContent. The
 * request is sent only if the installed app supports that kind of share. A failed install or
 * share-support check shows a toast instead of sharing.
 */
package com.lanlatec.app.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.content.FileProvider
import com.bytedance.sdk.open.aweme.base.ImageObject
import com.bytedance.sdk.open.aweme.base.MediaContent
import com.bytedance.sdk.open.aweme.base.VideoObject
import com.bytedance.sdk.open.aweme.share.Share
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory
import com.bytedance.sdk.open.douyin.ShareToContact
import com.lanlatec.ttmj.StringDecoder
import java.io.File
import java.util.ArrayList

object DouyinShareHelper {

    // From API 24 on, a file path has to be shared as a content URI with read permission granted
    private fun toShareUri(context: Context, path: String): String {
        // Below API 24 the plain file path is returned unchanged. FileProvider.getUriForFile
        // throws IllegalArgumentException if the file lies outside the provider's configured
        // paths.
        if (Build.VERSION.SDK_INT >= 24) {
            val uri = FileProvider.getUriForFile(
                context,
                StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                File(path)
            )
            // Read access is granted to the single package named by the decoded string, so that
            // app can open the content URI.
            context.grantUriPermission(
                StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                uri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION
            )
            return uri.toString()
        }
        return path
    }

    fun shareImageToContacts(activity: Activity, path: String) {
        val douyinOpenApi = DouYinOpenApiFactory.create(activity)
        if (!douyinOpenApi.isAppInstalled) {
            ToastUtil.showToast(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            return
        }
        val request = ShareToContact.Request()
        val paths = ArrayList<String>()
        // The URI is built and read access granted before the contacts-support check, so both
        // still happen when the share is then refused with a toast.
        paths.add(toShareUri(activity, path))
        val imageObject = ImageObject()
        imageObject.mImagePaths = paths
        val mediaContent = MediaContent()
        mediaContent.mMediaObject = imageObject
        request.mMediaContent = mediaContent
        if (douyinOpenApi.isAppSupportShareToContacts) {
            douyinOpenApi.shareToContacts(request)
        } else {
            ToastUtil.showToast(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
        }
    }

    fun shareVideo(activity: Activity, path: String, publish: Boolean = false) {
        val douyinOpenApi = DouYinOpenApiFactory.create(activity)
        if (!douyinOpenApi.isAppInstalled) {
            ToastUtil.showToast(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            return
        }
        val request = Share.Request()
        val paths = ArrayList<String>()
        paths.add(toShareUri(activity, path))
        val videoObject = VideoObject()
        videoObject.mVideoPaths = paths
        val mediaContent = MediaContent()
        mediaContent.mMediaObject = videoObject
        request.mMediaContent = mediaContent
        // publish only takes effect when the installed app supports share-to-publish; otherwise
        // the request keeps its default value.
        if (douyinOpenApi.isAppSupportShareToPublish) {
            request.shareToPublish = publish
        }
        if (douyinOpenApi.isAppSupportShare) {
            douyinOpenApi.share(request)
        } else {
            ToastUtil.showToast(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
        }
    }
}
