/*
 * Shows a version-update dialog in an activity with no other content. The version info comes
 * either from the launching Intent or from a network check whose result arrives through the view
 * model. Both paths end in showUpdateDialog, which uses a flag so the dialog is attached at most
 * once per activity instance. Confirming hands the version to the update helper, and dismissing
 * finishes the activity.
 */
package com.lanlatec.ttmj.activity

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import com.lanlatec.ttmj.R
import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.base.BaseActivity
import com.lanlatec.ttmj.base.BaseDialogFragment
import com.lanlatec.ttmj.db.model.VersionModel
import com.lanlatec.ttmj.dialog.VersionInfoDialog
import com.lanlatec.ttmj.network.HttpNetworkManager
import com.lanlatec.app.util.ToastUtil
import com.lanlatec.app.util.VersionUpdateHelper
import viewmodel.VersionViewModel
import java.lang.ref.WeakReference

class UpdateDialogActivity : BaseActivity() {

    companion object {
        @JvmField
        val TAG5 = StringDecoder.a(byteArrayOf(), byteArrayOf())
        private val DIALOG_TAG = StringDecoder.a(byteArrayOf(), byteArrayOf())

        /**
         * 启动版本更新弹窗 Activity。
         *
         * 若 versionInfo 为空则先通过网络请求检查更新。
         * forced 决定网络获取的版本信息是否标记为强制更新。
         */
        fun start(
            context: Context,
            versionInfo: VersionModel? = null,
            forced: String = StringDecoder.a(byteArrayOf(), byteArrayOf())
        ) {
            val intent = Intent(context, UpdateDialogActivity::class.java)
            intent.putExtra(StringDecoder.a(byteArrayOf(), byteArrayOf()), forced)
            // A null versionInfo is still stored as an extra, so onCreate reads no parcelable and
            // falls back to the network check.
            intent.putExtra(StringDecoder.a(byteArrayOf(), byteArrayOf()), versionInfo)
            context.startActivity(intent)
        }
    }

    /**
     * Views are cached by id; findViewCached fills the cache lazily and clearViewCache empties it.
     */
    @JvmField
    val viewCache20: MutableMap<Int, View> = LinkedHashMap()

    private val mVersionViewModel: VersionViewModel by viewModels()

    /**
     * Lazy, so the intent is read only on first use; a missing extra falls back to a default
     * string.
     */
    private val forced: String by lazy {
        intent.getStringExtra(StringDecoder.a(byteArrayOf(), byteArrayOf())) ?: StringDecoder.a(byteArrayOf(), byteArrayOf())
    }

    /**
     * Set just before the dialog is attached and never reset, so later version emissions cannot
     * open a second dialog.
     */
    private var showDialog = false

    override fun clearViewCache() {
        viewCache20.clear()
    }

    override fun findViewCached(id: Int): View? {
        // Only non-null lookups are stored, so an absent id is searched again on every call.
        return viewCache20[id] ?: findViewById<View>(id)?.also { viewCache20[id] = it }
    }

    override fun getPageId(): String = ""

    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.move_top_in_activity, R.anim.move_top_out_activity)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The enter animation is disabled here, while finish applies the slide-out animation after
        // super.finish.
        overridePendingTransition(0, 0)

        // 优先使用 Intent 携带的本地版本信息，否则走网络请求
        val info = intent.getParcelableExtra<VersionModel>(StringDecoder.a(byteArrayOf(), byteArrayOf()))
        if (info == null) {
            // The request is fired first, then observed with this activity as owner, so results
            // are delivered only while it is active.
            HttpNetworkManager.checkVersion()
            mVersionViewModel.observeVersion().observe(this) { versionInfo ->
                if (!versionInfo.canUpdate) {
                    ToastUtil.showToast(StringDecoder.a(byteArrayOf(), byteArrayOf()))
                    finish()
                    return@observe
                }
                // isForceUpdate is derived from the extra only on this network path; a version
                // passed in the intent keeps its own flag.
                versionInfo.isForceUpdate = forced == StringDecoder.a(byteArrayOf(), byteArrayOf())
                showUpdateDialog(versionInfo)
            }
        } else {
            showUpdateDialog(info)
        }
    }

    /**
     * 展示版本更新信息对话框。
     *
     * 已展示过或对话框正在显示时不再重复展示。
     */
    private fun showUpdateDialog(versionInfo: VersionModel) {
        if (showDialog) return
        // After a rotation the restored dialog is reused and gets this Activity's listeners
        val restored = supportFragmentManager.findFragmentByTag(DIALOG_TAG) as? VersionInfoDialog
        // A dialog restored by the fragment manager is reused; otherwise a new one is built from
        // versionInfo.
        val dialog = restored ?: WeakReference(VersionInfoDialog.newInstance(versionInfo)).get() ?: return
        if (restored == null && dialog.getDialog()?.isShowing == true) return
        showDialog = true
        // Only a new dialog is shown, because a restored one is already attached to the fragment
        // manager.
        if (restored == null) dialog.show(supportFragmentManager, DIALOG_TAG)
        // Listeners are set on both new and restored dialogs, so confirming uses this call's
        // versionInfo and any dismissal finishes this activity.
        dialog.setListener { startDownload(versionInfo) }
        dialog.setDismissListener(object : BaseDialogFragment.DismissListener { override fun onDismiss(dialog: DialogInterface) { finish() } })
    }

    private fun startDownload(versionInfo: VersionModel) {
        ToastUtil.showToast(StringDecoder.a(byteArrayOf(), byteArrayOf()))
        VersionUpdateHelper.requestUpdatePermissions(this, versionInfo)
    }
}
