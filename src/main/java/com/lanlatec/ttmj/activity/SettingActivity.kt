/*
 * Builds the settings screen, where onCreate wires each row to an analytics event, a web page, a
 * dialog or another activity, and fills in the cache size and version labels. Two LiveData
 * observers tie the logout and upload buttons to whether the user has a phone number, and tie the
 * new-version badge to the update check. Confirming the logout dialog calls logout(), which makes
 * a network request and, on success, goes through navigateHome() to send stored report events and
 * start the home and mine screens. When debugging is enabled, a shake reveals the debug entry.
 */
package com.lanlatec.ttmj.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.activity.viewModels

import com.blankj.utilcode.util.VibrateUtils
import com.lanlatec.app.util.AppConstants
import com.lanlatec.app.util.CacheManager
import com.lanlatec.app.util.MmkvStore
import com.lanlatec.app.util.SettingsLoader
import com.lanlatec.app.util.ShakeSensorWorker
import com.lanlatec.app.util.ToastUtil
import com.lanlatec.app.util.ViewUtils
import com.lanlatec.app.util.Logger
import com.lanlatec.ttmj.R
import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.analytics.MTFPAnalyticsUtil
import com.lanlatec.ttmj.analytics.lanlatec.LanlatecReport
import com.lanlatec.ttmj.base.BaseActivity
import com.lanlatec.ttmj.dialog.CommonConfirmDialog
import com.lanlatec.ttmj.launcher.ActivityLauncher
import com.lanlatec.ttmj.launcher.WebNavigator
import com.lanlatec.ttmj.network.HttpNetworkManager
import com.lanlatec.ttmj.network.ResultCallback
import com.lanlatec.ttmj.network.entity.BaseEntity
import viewmodel.VersionViewModel

import java.lang.ref.WeakReference

//设置
class SettingActivity : BaseActivity() {

    private val versionViewModel: VersionViewModel by viewModels()
    /**
     * Set only by the user observer, and true only when the observed user has a non-empty phone
     * number; it gates both the logout and upload buttons.
     */
    private var hasPhone = false

    override fun getPageId() = StringDecoder.decode(byteArrayOf(), byteArrayOf())

    companion object {
        // One fragment tag shared by both confirm dialogs this screen opens.
        private val dialogTag = StringDecoder.decode(byteArrayOf(), byteArrayOf())
        // Entry point for other screens, which starts this activity through ActivityLauncher
        // rather than calling startActivity directly.
        fun start(context: Context) {
            val intent = Intent(context, SettingActivity::class.java)
            ActivityLauncher.startActivity(context, intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        val backView = findViewById<View>(R.id.iv_back)
        backView.setOnClickListener { onBackPressed() }
        ViewUtils.expandTouchArea(backView, 10, 5)
        val uploadView = findViewById<View>(R.id.iv_upload)
        uploadView.setOnClickListener {
            MTFPAnalyticsUtil.onEvent(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            startActivity(Intent(this, UploadTemplateActivity::class.java))
        }
        ViewUtils.expandTouchArea(uploadView, 10, 5)
        val cacheSizeView = findViewById<TextView>(R.id.tv_cache_size)
        val versionView = findViewById<TextView>(R.id.tv_version)
        findViewById<View>(R.id.ll_user_protocol).setOnClickListener {
            WebNavigator.openWebPage(this, StringDecoder.decode(byteArrayOf(), byteArrayOf()))
        }
        findViewById<View>(R.id.ll_privacy_protocol).setOnClickListener {
            WebNavigator.openWebPage(this, StringDecoder.decode(byteArrayOf(), byteArrayOf()))
        }
        findViewById<View>(R.id.ll_vip_service_protocol).setOnClickListener {
            WebNavigator.openWebPage(this, StringDecoder.decode(byteArrayOf(), byteArrayOf()))
        }
        findViewById<View>(R.id.ll_contact).setOnClickListener {
            val dialog = CommonConfirmDialog.newInstance(StringDecoder.decode(byteArrayOf(), byteArrayOf()), StringDecoder.decode(byteArrayOf(), byteArrayOf()), "")
            dialog.show(supportFragmentManager, dialogTag)
        }
        findViewById<View>(R.id.ll_feedback).setOnClickListener {
            MTFPAnalyticsUtil.onEvent(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            FeedbackActivity.start(this)
        }
        findViewById<View>(R.id.ll_version_info).setOnClickListener {
            MTFPAnalyticsUtil.onEvent(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            VersionInfoActivity.launch(this)
        }
        findViewById<View>(R.id.ll_clear_cache).setOnClickListener {
            // The size is read again after clearing, so the label shows what is left rather than
            // the size before clearing.
            CacheManager.clearCache(this)
            cacheSizeView.text = CacheManager.getCacheSize(this)
        }
        findViewById<View>(R.id.ll_account_security).setOnClickListener {
            AccountSecurityActivity.start(this)
        }
        val btLogout = findViewById<View>(R.id.bt_logout)
        btLogout.setOnClickListener {
            val dialog = WeakReference(
                CommonConfirmDialog.newInstance(StringDecoder.decode(byteArrayOf(), byteArrayOf()), StringDecoder.decode(
                    byteArrayOf(), byteArrayOf()))).get()
            dialog?.show(supportFragmentManager, dialogTag)
            // logout() runs only from this dialog's confirm action, and the listener is set right
            // after show().
            dialog?.setConfirmListener {
                logout()
            }
        }
        // Initial cache size, shown before any clear action.
        cacheSizeView.text = CacheManager.getCacheSize(this)
        // The label joins a decoded prefix, versionName, a decoded middle piece, versionCode and
        // ")"; for example, name 1.2.0 and code 12 give the prefix, then 1.2.0, the middle piece,
        // 12 and a closing parenthesis.
        versionView.text = StringDecoder.decode(byteArrayOf(), byteArrayOf()) + AppConstants.versionName + StringDecoder.decode(byteArrayOf(), byteArrayOf()) + AppConstants.versionCode + ")"
        viewModel.observeUser().observe(this) {
            // A null user, a null phone or an empty phone all give false; for example, phone ""
            // hides the logout button.
            hasPhone = it?.phone?.isNotEmpty() == true
            btLogout.visibility = if (hasPhone) View.VISIBLE else View.GONE
            // Upload stays hidden unless a phone is present and the boolean read from MmkvStore is
            // also true.
            uploadView.visibility = if (hasPhone && MmkvStore.getBoolean(StringDecoder.decode(byteArrayOf(), byteArrayOf()))) View.VISIBLE else View.GONE
        }
        versionViewModel.observeVersion().observe(this) {
            // This is checked again on every emission, so the badge hides once a later result has
            // canUpdate false.
            findViewById<View>(R.id.tv_new_version).visibility = if (it.canUpdate) View.VISIBLE else View.GONE
        }
        //打开调试
        if (SettingsLoader.debugEnabled){
            // Registered only when SettingsLoader.debugEnabled is true. Each detected shake
            // vibrates for 300 ms, makes the debug row visible and sets its click to open
            // DebugActivity.
            ShakeSensorWorker(this) {
                VibrateUtils.vibrate(300)
                findViewById<View>(R.id.ll_debug).run {
                    ViewUtils.setVisible(this)
                    setOnClickListener {
                        startActivity(Intent(this@SettingActivity, DebugActivity::class.java))
                    }
                }
            }
        }
    }

    private fun navigateHome() {
        val coordinates = reportEntities
        // The report is sent only when reportEntities is non-null, and its items are passed as
        // varargs.
        coordinates?.toTypedArray()?.let {
            LanlatecReport.onEvent(StringDecoder.decode(byteArrayOf(), byteArrayOf()), *it)
        }
        HomeActivity.start(this, true)
        MineActivity.start(this)
    }

    private fun logout(){
        // show() here is paired with dismiss() in both onError and onSuccess, so either callback
        // closes it.
        show()
        HttpNetworkManager.requestBaseInfo(object : ResultCallback<BaseEntity>{
            override fun onError(code: Int, error: String, result: BaseEntity?) {
                ToastUtil.showToast(error)
                dismiss()
                // Logs the error code and message between decoded pieces, after the toast has
                // already shown the raw error text.
                Logger.error(StringDecoder.decode(byteArrayOf(), byteArrayOf()), StringDecoder.decode(byteArrayOf(), byteArrayOf()) + code + StringDecoder.decode(byteArrayOf(), byteArrayOf()) + error)
            }

            override fun onSuccess(result: BaseEntity) {
                dismiss()
                ToastUtil.showToast(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
                // navigateHome() runs only on success, so after an error the user stays on this
                // screen.
                navigateHome()
            }

        })
    }
}
