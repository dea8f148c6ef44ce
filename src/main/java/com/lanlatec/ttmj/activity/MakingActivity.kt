/*
 * Runs one face-merge job from the request to the result screen. onCreate builds the view, then
 * asks HttpNetworkManager.reportStatus for a work id. On success it logs analytics and observes
 * mergeViewModel.mergeFace, which sends each state update to onMergeStatusChanged. A state of 2
 * passes the video to saveAndOpenResult: the trial flow downloads the video and finishes with
 * result -1, and other runs cache the WorkModel and open MergeResultActivity. The back key and the
 * close icon both go to showExitConfirm, which, like the icon, the home group and the page
 * analytics names, branches on isFromTrial.
 */
package com.lanlatec.ttmj.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import app.image.loadWithOptions
import com.lanlatec.app.util.AppActivityManager
import com.lanlatec.app.util.AppStorageUtils
import com.lanlatec.app.util.FragmentSwitcher
import com.lanlatec.app.util.Logger
import com.lanlatec.app.util.MmkvStore
import com.lanlatec.app.util.ToastUtil
import com.lanlatec.app.util.ViewUtils
import com.lanlatec.app.util.WorkCache
import com.lanlatec.ttmj.util.videocache.ProxyCacheManager
import com.lanlatec.ttmj.R
import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.analytics.MTFPAnalyticsUtil
import com.lanlatec.ttmj.base.BaseActivity
import com.lanlatec.ttmj.db.model.WorkModel
import com.lanlatec.ttmj.dialog.CommonConfirmDialog
import com.lanlatec.ttmj.fragment.FaceVideoFragment
import com.lanlatec.ttmj.launcher.ActivityLauncher
import com.lanlatec.ttmj.livedata.UserDataManager
import com.lanlatec.ttmj.network.HttpNetworkManager
import com.lanlatec.ttmj.network.ResultCallback
import com.lanlatec.ttmj.network.VideoDownloadManager
import com.lanlatec.ttmj.network.facemerge.FaceMergeState
import com.lanlatec.ttmj.network.facemerge.MergeFaceManager
import java.lang.ref.SoftReference
import java.lang.ref.WeakReference
import kotlin.random.Random

/**
 * 换脸制作进度页。
 *
 * 上报换脸请求拿到 workId 后轮询合成状态：成功进入 MergeResultActivity
 * （体验链路改为下载视频后直接返回），失败提示错误并结束页面。
 */
class MakingActivity : BaseActivity() {

    companion object {
        /**
         * Used for Logger calls and as the fragment tag when the exit dialog is shown.
         */
        private val logTag = StringDecoder.decode(byteArrayOf(), byteArrayOf())

        /**
         * Puts each argument into an Intent extra and starts the activity through ActivityLauncher
         * with a result callback. modelId defaults to -1 and isFromTrial to false, the same
         * fallbacks the lazy readers below use, so an omitted argument and a missing extra read
         * the same.
         */
        fun goMakingActivity(activity: FragmentActivity, userFace: String, modelFace: String, videoUrl: String, coverUrl: String, videoType: Int, modelId: Int = -1, isFromTrial: Boolean = false, onSuccess: (() -> Unit)? = null) {
            val intent = Intent(activity, MakingActivity::class.java)
            intent.putExtra(StringDecoder.decode(byteArrayOf(), byteArrayOf()), userFace)
            intent.putExtra(StringDecoder.decode(byteArrayOf(), byteArrayOf()), modelFace)
            intent.putExtra(StringDecoder.decode(byteArrayOf(), byteArrayOf()), videoUrl)
            intent.putExtra(StringDecoder.decode(byteArrayOf(), byteArrayOf()), coverUrl)
            intent.putExtra(StringDecoder.decode(byteArrayOf(), byteArrayOf()), videoType)
            intent.putExtra(StringDecoder.decode(byteArrayOf(), byteArrayOf()), modelId)
            intent.putExtra(StringDecoder.decode(byteArrayOf(), byteArrayOf()), isFromTrial)
            // -1 is Android's RESULT_OK. Within this class, -1 is set only by DownloadCallback, so
            // onSuccess runs only after the trial download path finishes.
            ActivityLauncher.startActivity(activity, intent) { resultCode: Int, data: Intent? ->
                if (resultCode == -1) {
                    onSuccess?.invoke()
                }
            }
        }
    }

    // 页面参数均来自启动 Intent。
    private val userFace: String by lazy { getIntent().getStringExtra(StringDecoder.decode(byteArrayOf(), byteArrayOf())) ?: "" }
    private val modelFace: String by lazy { getIntent().getStringExtra(StringDecoder.decode(byteArrayOf(), byteArrayOf())) ?: "" }
    private val videoUrl: String by lazy { getIntent().getStringExtra(StringDecoder.decode(byteArrayOf(), byteArrayOf())) ?: "" }
    private val coverUrl: String by lazy { getIntent().getStringExtra(StringDecoder.decode(byteArrayOf(), byteArrayOf())) ?: "" }
    /**
     * A missing extra gives -1 here and for modelId below. modelId goes unchanged to reportStatus,
     * so -1 is sent when the caller leaves it out.
     */
    private val videoType: Int by lazy { getIntent().getIntExtra(StringDecoder.decode(byteArrayOf(), byteArrayOf()), -1) }
    private val modelId: Int by lazy { getIntent().getIntExtra(StringDecoder.decode(byteArrayOf(), byteArrayOf()), -1) }
    /**
     * Read lazily on first use, once the launch Intent is available. It selects the close icon,
     * the home group visibility, the exit behaviour, download versus result page, task cleanup in
     * onDestroy and the analytics page names.
     */
    private val isFromTrial: Boolean by lazy { getIntent().getBooleanExtra(StringDecoder.decode(byteArrayOf(), byteArrayOf()), false) }
    private var closeButton: ImageView? = null
    private var homeButton: View? = null
    private var mergeFaceView: View? = null
    private var homeGroup: View? = null

    public override fun getPageId(): String {
        return StringDecoder.decode(byteArrayOf(), byteArrayOf())
    }

    /**
     * The system back key goes through the same confirmation as the close icon. Only the non-trial
     * branch falls through to super.onBackPressed.
     */
    override fun onBackPressed() {
        showExitConfirm()
    }

    private fun navigateHomeAndFinish() {
        // 回到首页并关闭试玩、我的与结果页。
        HomeActivity.start(this)
        // These screens are closed by class through AppActivityManager, so the new HomeActivity
        // ends up with none of them left on the stack.
        AppActivityManager.getInstance().finishActivity(TrialActivity::class.java)
        AppActivityManager.getInstance().finishActivity(MineActivity::class.java)
        AppActivityManager.getInstance().finishActivity(MergeResultActivity::class.java)
        finish()
    }

    /**
     * In the trial flow the new file path is stored on UserDataManager.localPath before the
     * download starts, and workId and workModel are not used. Otherwise the model goes into
     * WorkCache as a SoftReference, which the garbage collector may clear under memory pressure,
     * before MergeResultActivity opens.
     */
    private fun saveAndOpenResult(url: String, coverUrl: String, workId: Int, workModel: WorkModel) {
        if (isFromTrial) {
            val newImageFilePath = AppStorageUtils.newImageFilePath()
            UserDataManager.localPath = newImageFilePath
            Random.nextInt()
            // This branch returns without finishing the page; DownloadCallback calls finish after
            // success or error.
            VideoDownloadManager.getInstance().download(url, newImageFilePath, 0, DownloadCallback(url, this))
            return
        }
        WorkCache.workCache.put(workId, SoftReference(workModel))
        MergeResultActivity.start(this, workId, url, coverUrl, workModel, 1)
        finish()
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.activity_making)
        initView()
        // 制作页需要先上报换脸请求拿到 workId，再用 workId 进入任务查询轮询链。
        HttpNetworkManager.reportStatus(userFace, modelId, object : ResultCallback<Int> {
            override fun onSuccess(workId: Int) {
                handleSuccess(workId)
            }

            override fun onError(code: Int, msg: String, data: Int?) {
                // Code 200003 also triggers getUserLogin. Every error path then shows msg as a
                // toast and closes the page.
                if (code == 200003) {
                    HttpNetworkManager.getUserLogin()
                }
                showErrorAndFinish(msg)
            }

            // Trial runs also write a boolean flag to MmkvStore and log an event carrying modelId.
            // Every run logs workId and videoType before polling starts.
            private fun handleSuccess(workId: Int) {
                if (isFromTrial) {
                    MmkvStore.put(StringDecoder.decode(byteArrayOf(), byteArrayOf()), true)
                    MTFPAnalyticsUtil.onEvent(StringDecoder.decode(byteArrayOf(), byteArrayOf()), StringDecoder.decode(byteArrayOf(), byteArrayOf()), modelId)
                }
                MTFPAnalyticsUtil.onEvent(
                    StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                    hashMapOf(
                        StringDecoder.decode(byteArrayOf(), byteArrayOf()) to workId,
                        StringDecoder.decode(byteArrayOf(), byteArrayOf()) to videoType
                    )
                )
                queryMergeStatus(workId)
            }
        }, isFromTrial)
    }

    /**
     * Only states -1 and 2 act. Any other value is logged and ignored, so the observer keeps
     * waiting for the next update.
     */
    private fun onMergeStatusChanged(status: FaceMergeState) {
        Logger.debug(logTag, StringDecoder.decode(byteArrayOf(), byteArrayOf()) + status)
        // 换脸轮询只关心终态：成功跳结果页，失败收口 toast。
        when (status.status) {
            -1 -> {
                ToastUtil.showToast(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
                Logger.error(logTag, status.errorMessage)
                // If the exit dialog is open, the page stays and the user's pending choice in the
                // dialog decides. Otherwise the page closes right after the toast.
                if (confirmDialogRef?.get()?.getDialog()?.isShowing == true) {
                    return
                } else {
                    finish()
                }
            }

            2 -> {
                // The query for this taskId is cancelled before the page moves on. status.model
                // must be non-null in this state, or the !! throws.
                MergeFaceManager.getInstance().cancelTaskStatus(status.taskId)
                saveAndOpenResult(status.videoUrl, status.firstFrameUrl, status.workId, status.model!!)
            }
        }
    }

    private fun showErrorAndFinish(errorMsg: String) {
        // 失败时 toast 错误并结束页面。
        ToastUtil.showToast(errorMsg)
        finish()
    }

    override fun onDestroy() {
        // On destroy, trial runs clear all tasks in MergeFaceManager, even after success, when the
        // task was already cancelled. Non-trial runs leave them in place.
        if (isFromTrial) {
            // 体验链路离开页面时清理换脸任务。
            MergeFaceManager.getInstance().clearAll()
        }
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // onResume makes the same trial or non-trial name choice, so each onPageBegin pairs with
        // an onPageEnd for the same page name.
        MTFPAnalyticsUtil.onPageEnd(
            if (isFromTrial) StringDecoder.decode(byteArrayOf(), byteArrayOf())
            else StringDecoder.decode(byteArrayOf(), byteArrayOf())
        )
    }

    override fun onResume() {
        super.onResume()
        MTFPAnalyticsUtil.onPageBegin(
            if (isFromTrial) StringDecoder.decode(byteArrayOf(), byteArrayOf())
            else StringDecoder.decode(byteArrayOf(), byteArrayOf())
        )
    }

    private fun showExitConfirm() {
        if (isFromTrial) {
            MTFPAnalyticsUtil.onEvent(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            val dialogRef = WeakReference(CommonConfirmDialog.newInstance(StringDecoder.decode(byteArrayOf(), byteArrayOf()), StringDecoder.decode(byteArrayOf(), byteArrayOf()), StringDecoder.decode(byteArrayOf(), byteArrayOf()), StringDecoder.decode(byteArrayOf(), byteArrayOf())))
            dialogRef.get()?.let { dialog ->
                MTFPAnalyticsUtil.onEvent(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
                dialog.show(supportFragmentManager, logTag)
                // Cancel logs an event and leaves to home, closing the whole flow. Confirm only
                // logs an event, and the making page keeps running.
                dialog.setCancelListener {
                    MTFPAnalyticsUtil.onEvent(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
                    navigateHomeAndFinish()
                }
                dialog.setConfirmListener { MTFPAnalyticsUtil.onEvent(StringDecoder.decode(byteArrayOf(), byteArrayOf())) }
            }
        } else {
            // Non-trial back logs an event with 1 as its last argument, then closes normally with
            // no dialog.
            MTFPAnalyticsUtil.onEvent(StringDecoder.decode(byteArrayOf(), byteArrayOf()), StringDecoder.decode(byteArrayOf(), byteArrayOf()), 1)
            super.onBackPressed()
        }
    }

    private fun initView() {
        val ivClose = findViewById<ImageView>(R.id.iv_close)
        ivClose.setOnClickListener { showExitConfirm() }
        // Trial runs show a close icon and other runs a back icon. expandTouchArea enlarges the
        // tap area around the icon by the given amounts.
        val closeIcon = if (isFromTrial) R.drawable.icon_common_close else R.drawable.icon_common_back
        ivClose.setImageResource(closeIcon)
        ViewUtils.expandTouchArea(ivClose, 10, 5)
        closeButton = ivClose
        val btHome = findViewById<View>(R.id.bt_home)
        btHome.setOnClickListener {
            onHomeClicked()
        }
        homeButton = btHome
        mergeFaceView = findViewById<View>(R.id.tv_merge_face)
        val groupHome = findViewById<View>(R.id.group_home)
        // In the trial flow the home group is hidden, so leaving goes through the close icon or
        // the back key and its confirmation.
        if (isFromTrial) {
            ViewUtils.setGone(groupHome)
        } else {
            ViewUtils.setVisible(groupHome)
        }
        homeGroup = groupHome
        val ivSrcPortrait = findViewById<ImageView>(R.id.iv_src_portrait)
        // The model face loads into the source portrait and the user face into the destination
        // portrait. Both use the default portrait placeholder until loaded.
        ivSrcPortrait.loadWithOptions(modelFace) { setPlaceholder(R.drawable.icon_login_default_portrait) }
        val ivDesPortrait = findViewById<ImageView>(R.id.iv_des_portrait)
        ivDesPortrait.loadWithOptions(userFace) { setPlaceholder(R.drawable.icon_login_default_portrait) }
        val switcher = FragmentSwitcher(supportFragmentManager, R.id.fl_video_view)
        // FaceVideoFragment gets videoUrl and coverUrl and is placed in fl_video_view while the
        // merge runs.
        switcher.showFragment(FaceVideoFragment.createInstance(videoUrl, coverUrl))
    }

    private fun onHomeClicked() {
        // Passes 0 as the last argument, and then closes the flow the same way the trial dialog's
        // cancel button does.
        MTFPAnalyticsUtil.onEvent(StringDecoder.decode(byteArrayOf(), byteArrayOf()), StringDecoder.decode(byteArrayOf(), byteArrayOf()), 0)
        navigateHomeAndFinish()
    }

    private fun queryMergeStatus(workId: Int) {
        // The LiveData is observed with this activity as lifecycle owner, so updates stop once it
        // is destroyed. modelFace and workId are the merge inputs.
        mergeViewModel.mergeFace(modelFace, workId).observe(this) { onMergeStatusChanged(it) }
    }

    /**
     * Keeps a strong reference to the activity and ignores progress. Either outcome passes the
     * source url to UserDataManager.updateVideoUrl, sets result -1 and finishes, so the caller's
     * onSuccess runs after both. onError also submits url to ProxyCacheManager.
     */
    private class DownloadCallback(private val url: String, private val activity: MakingActivity) : VideoDownloadManager.DownloadListener {
        public override fun onProgress(progress: Int) {
        }

        public override fun onSuccess() {
            UserDataManager.updateVideoUrl(url)
            activity.setPageResult(-1)
            activity.finish()
        }

        public override fun onError() {
            UserDataManager.updateVideoUrl(url)
            ProxyCacheManager.getInstance().submitUrl(url)
            activity.setPageResult(-1)
            activity.finish()
        }
    }
}
