/*
 * Starts a download-only app update from a VersionModel's download URL, either directly or after a
 * permission request. requestUpdatePermissions hands the result to UpdatePermissionCallback, whose
 * b callback starts the download. Its a callback, when doNotAskAgain is set, shows a confirm
 * dialog that leads to the permission settings page. A grant on that page also starts the
 * download.
 */
package com.lanlatec.app.util

import androidx.fragment.app.FragmentActivity
import com.allenliu.versionchecklib.v2.AllenVersionChecker
import com.allenliu.versionchecklib.v2.builder.UIData
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.OnPermissionPageCallback
import com.hjq.permissions.XXPermissions
import com.renvozo.library.application.BaseApplication
import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.db.model.VersionModel
import com.lanlatec.ttmj.dialog.CommonConfirmDialog

object VersionUpdateHelper {

    fun checkUpdate(versionModel: VersionModel) {
        // No version comparison happens here; the call goes straight to startDownload.
        startDownload(versionModel)
    }

    private fun startDownload(versionModel: VersionModel) {
        // The download address comes from versionModel.downloadUrl, and BaseApplication's
        // application object is passed to the final call.
        val builder = UIData.a().g(versionModel.downloadUrl)
        AllenVersionChecker.d()
            .downloadOnly(builder)
            .Z(false)
            .Y(false)
            .K(true)
            .c(BaseApplication.getApplication())
    }

    fun requestUpdatePermissions(activity: FragmentActivity, versionModel: VersionModel) {
        XXPermissions.W(activity)
            .n(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            .request(UpdatePermissionCallback(versionModel, activity))
    }

    private class UpdatePermissionCallback(
        private val versionModel: VersionModel,
        private val activity: FragmentActivity
    ) :
        OnPermissionCallback {
        override fun b(permissions: List<String>?, allGranted: Boolean) {
            checkUpdate(versionModel)
        }

        /**
         * A denial without doNotAskAgain does nothing, so no download starts in that case.
         */
        override fun a(permissions: List<String>?, doNotAskAgain: Boolean) {
            if (doNotAskAgain) {
                val dialog = CommonConfirmDialog.newInstance(
                        StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                        StringDecoder.decode(byteArrayOf(), byteArrayOf())
                    )
                dialog.show(activity.supportFragmentManager, StringDecoder.decode(byteArrayOf(), byteArrayOf()))
                // The listener is set after show(). Confirming opens the settings page with the
                // same permission list that was denied.
                dialog.setConfirmListener { requestPermissionsThenUpdate(activity, permissions, versionModel) }
            }
        }

        // Opens the permission settings page and starts the download once the permissions are granted there
        private fun requestPermissionsThenUpdate(
            activity: FragmentActivity,
            permissions: List<String>?,
            versionModel: VersionModel
        ) {
            val callback = object : OnPermissionPageCallback {
                override fun onGranted() {
                    checkUpdate(versionModel)
                }

                // This callback is empty, so leaving the settings page this way starts no
                // download.
                override fun a() {}
            }
            XXPermissions.startPermissionActivity(activity, permissions, callback)
        }
    }
}
