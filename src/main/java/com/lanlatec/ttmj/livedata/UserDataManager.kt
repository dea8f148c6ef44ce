/*
 * Holds the current user's session fields through StringPreference-delegated properties and routes
 * user actions behind state checks. checkVip and checkPhoneBound read the current user from the
 * activity's UserViewModel and either call back at once or hand off to LoginLauncher. openPayPage
 * picks between renewal and recharge screens the same way. clearUserData resets the session, and
 * resolveVideoPath decides between a cached file and the remote URL.
 */
package com.lanlatec.ttmj.livedata

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import viewmodel.UserViewModel
import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.activity.RechargePayActivity
import com.lanlatec.ttmj.activity.RenewActivity
import com.lanlatec.ttmj.db.AppDatabaseManager
import com.lanlatec.ttmj.launcher.LoginLauncher
import com.lanlatec.ttmj.network.VideoDownloadManager
import com.lanlatec.ttmj.network.facemerge.MergeFaceManager
import com.lanlatec.app.util.AppStorageUtils
import com.lanlatec.app.util.LiveDataBus
import com.lanlatec.app.util.MmkvStore
import java.io.File

object UserDataManager {
    private val TAG: String = StringDecoder.decode(byteArrayOf(), byteArrayOf())
    var token: String by StringPreference(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
    var userId: String by StringPreference(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
    var deviceId: String by StringPreference(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
    private var videoUrl: String by StringPreference(StringDecoder.decode(byteArrayOf(), byteArrayOf()))

    var localPath by StringPreference(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
    /**
     * Lazy, so the stored flag is read once per process; later changes to the store are not seen.
     */
    val isAdOpen by lazy { MmkvStore.getBoolean(StringDecoder.decode(byteArrayOf(), byteArrayOf())) }
    val isWhitePackage by lazy { MmkvStore.getBoolean(StringDecoder.decode(byteArrayOf(), byteArrayOf())) }

    var userName: String by StringPreference(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
    var email: String by StringPreference(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
    var coverUrl: String by StringPreference(StringDecoder.decode(byteArrayOf(), byteArrayOf()))


    //检测当前用户登录状态，如果需要登录，先登录成功后再执行传入的回调
    fun checkVip(activity: FragmentActivity, callback: ((Boolean) -> Unit)? = null) {
        val viewModel = ViewModelProvider(activity).get(UserViewModel::class.java)
        val user = viewModel.getCurrentUser()
        // Only a VIP with a positive deadline and an empty phone is sent to login; every other
        // case, including a null user, reports true.
        if (user != null && user.isVip && user.vipDeadline > 0 && user.phone.isEmpty()) {
            LoginLauncher.requestLogin(activity, false, onResult = callback)
        } else {
            callback?.invoke(true)
        }
    }

    //检测当前用户是否已经绑定手机号，如果没有先登录
    fun checkPhoneBound(activity: FragmentActivity, callback: ((Boolean) -> Unit)? = null) {
        val viewModel = ViewModelProvider(activity).get(UserViewModel::class.java)
        val user = viewModel.getCurrentUser()
        // A null user or a null or empty phone goes to login, which reports its result through the
        // same callback.
        if (user != null && user.phone?.isNotEmpty() == true) {
            callback?.invoke(true)
        } else {
            LoginLauncher.requestLogin(activity, true, onResult = callback)
        }
    }

    /** 清除本地用户数据并通知观察者 */
    @Synchronized
    fun clearUserData() {
        // Observers are notified before the local user, face data and session fields are cleared.
        LiveDataBus.getInstance().getTypedLiveData(StringDecoder.decode(byteArrayOf(), byteArrayOf()), ErrorCode::class.java).postValue(ErrorCode(100000))
        AppDatabaseManager.getInstance().getLocalSource().clearUser()
        MergeFaceManager.getInstance().clearAll()

        token = ""
        deviceId = ""
        userId = ""
    }

    /**
     * 获取当前视频播放地址：已存在 -> 本地，不存在 -> 远程 并启动缓存
     */
    fun resolveVideoPath(): String {
        return when {
            // With no URL the empty value is returned and no download starts.
            videoUrl.isEmpty() -> videoUrl
            File(localPath).exists() -> localPath
            else -> {
                // A fresh path is stored before the download, so a later call returns the local
                // file once it exists; until then each call picks a new path and starts another
                // download.
                localPath = AppStorageUtils.newImageFilePath()
                VideoDownloadManager.getInstance().download(videoUrl, localPath)//执行缓存
                videoUrl
            }
        }
    }

    fun openPayPage(activity: FragmentActivity, tabCode: String, vipLevel: String, showTabName: Boolean = false) {
        val viewModel = ViewModelProvider(activity).get(UserViewModel::class.java)
        val user = viewModel.getCurrentUser()
        // Same VIP test as checkVip without the phone check: active VIPs renew, everyone else
        // recharges.
        if (user != null && user.isVip && user.vipDeadline > 0) {
            RenewActivity.start(activity, tabCode, vipLevel, showTabName)
        } else {
            RechargePayActivity
                    .start(
                        activity,
                        tabCode,
                        vipLevel,
                        showTabName
                    )
        }
    }

    fun updateVideoUrl(data: String) {
        videoUrl = data
    }

    /** Logged in: userId is set at login and cleared by clearUserData(). */
    fun isLoggedIn(): Boolean = userId.isNotEmpty()
}
