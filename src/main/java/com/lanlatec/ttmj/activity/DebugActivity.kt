/*
 * Builds an internal debug screen that lists user and device identifiers and shows the device
 * performance tier and the current environment. Its buttons switch environment, flip stored flags,
 * open a typed URL in a web view or trigger Bugly test crashes. Each environment or flag change is
 * first written to MmkvStore and then followed by starting RestartAppService. The identifier text
 * is built once in onCreate from the lazily created infoJson. doFakePay chains two network calls
 * before it checks VIP status.
 */
package com.lanlatec.ttmj.activity

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.DeviceUtils
import com.google.gson.JsonObject
import com.renvozo.library.application.BaseApplication
import com.lanlatec.ttmj.R
import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.analytics.miit.MiitManager
import com.lanlatec.ttmj.base.BaseActivity
import com.lanlatec.ttmj.livedata.UserDataManager
import com.lanlatec.ttmj.network.HttpNetworkManager
import com.lanlatec.ttmj.network.ResultCallback
import com.lanlatec.ttmj.network.entity.BaseEntity
import com.lanlatec.ttmj.network.entity.LoginEntity
import com.lanlatec.ttmj.service.RestartAppService
import com.lanlatec.app.util.AppConstants
import com.lanlatec.app.util.DeviceIdProvider
import com.lanlatec.app.util.DeviceInfo
import com.lanlatec.app.util.EnvConstants
import com.lanlatec.app.util.MmkvStore
import com.lanlatec.app.util.ToastUtil
import com.lanlatec.app.util.ViewUtils
import com.tencent.bugly.crashreport.CrashReport

class DebugActivity : BaseActivity() {

    /**
     * Created on first access, which is in onCreate, so the values are read then and not refreshed
     * while the activity lives; Gson's JsonObject keeps insertion order, so the screen lists them
     * in the order added here.
     */
    private val infoJson: JsonObject by lazy {
        JsonObject().apply {
            addProperty(StringDecoder.decode(byteArrayOf(), byteArrayOf()), UserDataManager.userName)
            addProperty(StringDecoder.decode(byteArrayOf(), byteArrayOf()), UserDataManager.userId)
            addProperty(StringDecoder.decode(byteArrayOf(), byteArrayOf()), UserDataManager.deviceId)
            addProperty(StringDecoder.decode(byteArrayOf(), byteArrayOf()), UserDataManager.coverUrl)
            addProperty(StringDecoder.decode(byteArrayOf(), byteArrayOf()), UserDataManager.email)
            addProperty(StringDecoder.decode(byteArrayOf(), byteArrayOf()), AppConstants.processName)
            addProperty(StringDecoder.decode(byteArrayOf(), byteArrayOf()), DeviceUtils.getAndroidID())
            addProperty(StringDecoder.decode(byteArrayOf(), byteArrayOf()), Build.VERSION.SDK_INT)
            addProperty(StringDecoder.decode(byteArrayOf(), byteArrayOf()), DeviceUtils.getUniqueDeviceId())
            addProperty(StringDecoder.decode(byteArrayOf(), byteArrayOf()), com.renvozo.library.util.device.DeviceInfoUtils.getAndroidId())
            // NetworkUtils.getIPAddress takes a useIPv4 flag, so this line and the next add the
            // IPv4 and the IPv6 address.
            addProperty(StringDecoder.decode(byteArrayOf(), byteArrayOf()), NetworkUtils.getIPAddress(true))
            addProperty(StringDecoder.decode(byteArrayOf(), byteArrayOf()), NetworkUtils.getIPAddress(false))
            addProperty(
                StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                MmkvStore.getString(StringDecoder.decode(byteArrayOf(), byteArrayOf()), DeviceIdProvider.get())
            )
        }
    }

    /**
     * Shows the progress UI and posts a user action stamped ten minutes ahead. Only when that
     * succeeds does it reload the login data, and only when that also succeeds does it check VIP
     * status, opening HomeActivity on true. finish is called right after checkVip is started,
     * without waiting for its callback. Either error path dismisses the progress UI, toasts the
     * server message and leaves the activity open.
     */
    private fun doFakePay() {
        show()
        // Epoch seconds plus 600; for example, a clock of 1,700,000,000,000 ms gives
        // 1,700,000,600.
        val startTime = System.currentTimeMillis() / 1000 + 600
        HttpNetworkManager.postUserAction(startTime.toInt(), object : ResultCallback<BaseEntity> {
            override fun onError(code: Int, errorMsg: String, data: BaseEntity?) {
                dismiss()
                ToastUtil.showToast(errorMsg)
            }

            override fun onSuccess(data: BaseEntity) {
                HttpNetworkManager.getUserLogin(object : ResultCallback<LoginEntity> {
                    override fun onError(code: Int, errorMsg: String, data: LoginEntity?) {
                        dismiss()
                        ToastUtil.showToast(errorMsg)
                    }

                    override fun onSuccess(data: LoginEntity) {
                        dismiss()
                        UserDataManager.checkVip(this@DebugActivity) { isVip ->
                            if (isVip) {
                                HomeActivity.start(this@DebugActivity)
                            }
                        }
                        finish()
                    }
                })
            }
        })
    }

    private fun handleBackClick(v: View) {
        onBackPressed()
    }

    private fun switchToLdzEnv(v: View) {
        setEnvAndRestart(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
    }

    private fun switchToQaEnv(v: View) {
        setEnvAndRestart(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
    }

    private fun switchToPreEnv(v: View) {
        setEnvAndRestart(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
    }

    private fun switchToBetaEnv(v: View) {
        setEnvAndRestart(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
    }

    private fun switchToProductEnv(v: View) {
        setEnvAndRestart(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
    }

    private fun shareWeixinText(v: View) {
    }

    /**
     * This handler and the next two call Bugly's CrashReport test methods, which crash or hang the
     * app on purpose so that the crash reporting can be checked.
     */
    private fun triggerJavaCrash(v: View) {
        CrashReport.testJavaCrash()
    }

    private fun triggerNativeCrash(v: View) {
        CrashReport.testNativeCrash()
    }

    private fun triggerAnrCrash(v: View) {
        CrashReport.testANRCrash()
    }

    private fun jumpToWebView(v: View) {
        // Passes the field's text as typed, untrimmed and possibly empty, to
        // WebViewActivity.launch.
        val input = findViewById<EditText>(R.id.et_web_url)
        WebViewActivity.launch(this, input.text.toString())
    }

    /**
     * Reads the stored boolean and writes back its negation under the same key, then starts
     * RestartAppService, so each tap flips the flag.
     */
    private fun toggleUiTool(v: View) {
        MmkvStore.put(
            StringDecoder.decode(byteArrayOf(), byteArrayOf()),
            !MmkvStore.getBoolean(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
        )
        val serviceIntent = Intent(BaseApplication.getApplication(), RestartAppService::class.java)
        startService(serviceIntent)
    }

    /**
     * Same flip-then-restart sequence as toggleUiTool, applied to its own stored flag.
     */
    private fun toggleWhitePackage(v: View) {
        MmkvStore.put(
            StringDecoder.decode(byteArrayOf(), byteArrayOf()),
            !MmkvStore.getBoolean(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
        )
        val serviceIntent = Intent(BaseApplication.getApplication(), RestartAppService::class.java)
        startService(serviceIntent)
    }

    private fun onEditClick(v: View) {
        ToastUtil.showToast(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
    }

    private fun openFlutter(v: View) {

    }

    /**
     * Shared by the five environment buttons, each of which passes its own key. The key is stored
     * under one fixed MMKV key before RestartAppService is started, so the value is already saved
     * when the service runs.
     */
    private fun setEnvAndRestart(key: String) {
        MmkvStore.put(StringDecoder.decode(byteArrayOf(), byteArrayOf()), key)
        val serviceIntent = Intent(BaseApplication.getApplication(), RestartAppService::class.java)
        startService(serviceIntent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_debug)


        val ivBack = findViewById<View>(R.id.iv_back)
        ivBack.setOnClickListener {
            handleBackClick(it)
        }
        ViewUtils.expandTouchArea(ivBack, 10, 5)

        val btEdit = findViewById<View>(R.id.bt_edit)
        btEdit.setOnClickListener {
            onEditClick(it)
        }

        val btFlutter = findViewById<View>(R.id.bt_flutter)
        btFlutter.setOnClickListener {
            openFlutter(it)
        }
        // Each entry becomes a line of key, separator and value, with a blank line between
        // entries. entry.value is a JsonElement, so string values keep their JSON quotes, numbers
        // such as the SDK level appear bare, and a null value, such as a missing email, prints as
        // null.
        val tvDeviceId = findViewById<TextView>(R.id.tv_device_id)
        var stringBuilder = java.lang.StringBuilder()
        for (entry in infoJson.entrySet()) {
            stringBuilder.append("\n\n").append(entry.key).append(StringDecoder.decode(byteArrayOf(), byteArrayOf())).append(entry.value)
        }
        tvDeviceId.text = StringDecoder.decode(byteArrayOf(), byteArrayOf()) + stringBuilder

        val tvDeviceLevel = findViewById<TextView>(R.id.tv_device_level)
        // Maps the level reported by DeviceInfo: 0, 1 and 2 each get their own label, and any
        // other value, including a negative one, gets the else label.
        val description = when (DeviceInfo.getPerformanceLevel(this)) {
            0 -> StringDecoder.decode(byteArrayOf(), byteArrayOf())
            1 -> StringDecoder.decode(byteArrayOf(), byteArrayOf())
            2 -> StringDecoder.decode(byteArrayOf(), byteArrayOf())
            else -> StringDecoder.decode(byteArrayOf(), byteArrayOf())
        }
        tvDeviceLevel.text = StringDecoder.decode(byteArrayOf(), byteArrayOf()) + description

        val tvCurrentEnv = findViewById<TextView>(R.id.tv_current_env)
        tvCurrentEnv.text = StringDecoder.decode(byteArrayOf(), byteArrayOf()) + EnvConstants.currentEnv


        val btLdz = findViewById<View>(R.id.bt_ldz)
        btLdz.setOnClickListener {
            switchToLdzEnv(it)
        }
        val btQa = findViewById<View>(R.id.bt_qa)
        btQa.setOnClickListener {
            switchToQaEnv(it)
        }
        val btPre = findViewById<View>(R.id.bt_pre)
        btPre.setOnClickListener {
            switchToPreEnv(it)
        }
        val btBeta = findViewById<View>(R.id.bt_beta)
        btBeta.setOnClickListener {
            switchToBetaEnv(it)
        }
        val btProduct = findViewById<View>(R.id.bt_product)
        btProduct.setOnClickListener {
            switchToProductEnv(it)
        }
        val btJava = findViewById<View>(R.id.bt_java)
        btJava.setOnClickListener {
            triggerJavaCrash(it)
        }
        val btNative = findViewById<View>(R.id.bt_native)
        btNative.setOnClickListener {
            triggerNativeCrash(it)
        }
        val btAnr = findViewById<View>(R.id.bt_anr)
        btAnr.setOnClickListener {
            triggerAnrCrash(it)
        }
        val btWxShareText = findViewById<View>(R.id.bt_wx_share_text)
        btWxShareText.setOnClickListener {
            shareWeixinText(it)
        }
        val btJumpWebview = findViewById<View>(R.id.bt_jump_webview)
        btJumpWebview.setOnClickListener {
            jumpToWebView(it)
        }

        val btUiTool = findViewById<View>(R.id.bt_ui_tool)
        btUiTool.setOnClickListener {
            toggleUiTool(it)
        }

        val btWhitePackage = findViewById<View>(R.id.bt_white_package)
        btWhitePackage.setOnClickListener {
            toggleWhitePackage(it)
        }
    }

    override fun getPageId() = ""

}
