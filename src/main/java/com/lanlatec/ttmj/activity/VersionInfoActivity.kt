/*
 * Shows the installed app version and, when the view model reports a newer one, the available
 * version plus an update action. onCreate wires the views, subscribes to the view model's version
 * stream and then starts a version check on a worker thread. The observer stores each emitted
 * model in versionModel, and the update button reads that field. Until the first emission the
 * field is null, so a tap only shows the no-update toast.
 */
package com.lanlatec.ttmj.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.activity.viewModels
import androidx.core.view.isVisible
import com.lanlatec.app.util.AppConstants
import com.lanlatec.app.util.Executors
import com.lanlatec.app.util.ToastUtil
import com.lanlatec.app.util.VersionUpdateHelper
import com.lanlatec.app.util.ViewUtils
import com.lanlatec.ttmj.R
import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.base.BaseActivity
import com.lanlatec.ttmj.db.model.VersionModel
import com.lanlatec.ttmj.launcher.ActivityLauncher
import com.lanlatec.ttmj.network.HttpNetworkManager
import viewmodel.VersionViewModel

class VersionInfoActivity : BaseActivity() {

    companion object Launcher {

        private val tag = StringDecoder.decode(byteArrayOf(), byteArrayOf())

        /**
         * Builds an explicit intent for this screen and leaves the actual start to
         * ActivityLauncher, so callers need only a Context.
         */
        fun launch(context: Context) {
            ActivityLauncher.startActivity(context, Intent(context, VersionInfoActivity::class.java))
        }

    }

    override fun getPageId(): String = StringDecoder.decode(byteArrayOf(), byteArrayOf())

    private val versionViewModel: VersionViewModel by viewModels()
    /**
     * Written only by the version observer and read by the update button; null means no result has
     * arrived yet.
     */
    private var versionModel: VersionModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_version_info)
        findViewById<View>(R.id.iv_back).apply {
            setOnClickListener {
                onBackPressed()
            }
            ViewUtils.expandTouchArea(this, 10, 5)
        }
        // The label joins a decoded prefix, versionName, a decoded separator, versionCode and a
        // closing parenthesis.
        findViewById<TextView>(R.id.tv_current_version).apply {
            text = "${StringDecoder.decode(byteArrayOf(), byteArrayOf())}${AppConstants.versionName}${StringDecoder.decode(byteArrayOf(), byteArrayOf())}${AppConstants.versionCode})"
        }
        val tvAvailableVersion = findViewById<TextView>(R.id.tv_available_version)
        findViewById<TextView>(R.id.bt_update).setOnClickListener {
           // Copied to a local because a mutable property cannot be smart-cast after the null
           // check.
           val model = versionModel
           if (model != null && model.canUpdate) {
               ToastUtil.showToast(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
               VersionUpdateHelper.requestUpdatePermissions(
                   this,
                   model
               )
           } else {
               ToastUtil.showToast(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
           }
        }
        // Bound to this activity's lifecycle. Each emission replaces versionModel and shows the
        // available-version label only when canUpdate is true.
        versionViewModel.observeVersion().observe(this) {
            versionModel = it
            tvAvailableVersion.apply {
                isVisible = it.canUpdate
                text =
                    "${StringDecoder.decode(byteArrayOf(), byteArrayOf())}${it.versionName}${StringDecoder.decode(byteArrayOf(), byteArrayOf())}${it.versionCode})"
            }
        }
        // The check runs off the main thread and runs again on every onCreate, including
        // recreation after a configuration change.
        Executors.executeWork {
            HttpNetworkManager.checkVersion()
        }
    }

}
