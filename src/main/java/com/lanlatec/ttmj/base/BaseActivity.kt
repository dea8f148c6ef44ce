/*
 * Provides a shared base for app screens: on creation it registers with EventBus, the network
 * status listener and an error-code LiveData channel, reports a page view and sets a default
 * result carrying the page id, and onDestroy undoes these registrations and drops pending handler
 * work. Error codes from the channel open or close a confirm dialog whose buttons clear user data
 * and then either request login or return home. Page-view entities saved by reportPageView are
 * reused for later events on dialog actions and on foreground or background changes. It also
 * manages a loading dialog, a floating success notification, hiding the keyboard on outside
 * touches and a view lookup cache.
 */
package com.lanlatec.ttmj.base

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.NetworkUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.gyf.immersionbar.ImmersionBar
import com.lzf.easyfloat.EasyFloat
import com.lzf.easyfloat.enums.SidePattern
import com.lanlatec.ttmj.MainApplication
import com.lanlatec.ttmj.R
import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.activity.HomeActivity
import com.lanlatec.ttmj.activity.MergeResultActivity
import com.lanlatec.ttmj.analytics.lanlatec.LanlatecReport
import com.lanlatec.ttmj.analytics.lanlatec.entity.BaseMEReportEntity
import com.lanlatec.ttmj.analytics.lanlatec.entity.MEReportPageEntity
import com.lanlatec.ttmj.dialog.CommonConfirmDialog
import com.lanlatec.ttmj.dialog.FaceMergeLoadingDialog
import com.lanlatec.ttmj.launcher.LoginLauncher
import com.lanlatec.ttmj.livedata.ActivityKey
import com.lanlatec.ttmj.livedata.ErrorCode
import com.lanlatec.ttmj.livedata.UserDataManager
import com.lanlatec.ttmj.network.facemerge.FaceMergeState
import com.lanlatec.ttmj.network.facemerge.MergeFaceManager
import com.lanlatec.app.util.AppStatusManager
import com.lanlatec.app.util.LiveDataBus
import com.lanlatec.app.util.Logger
import java.lang.ref.WeakReference
import kotlin.random.Random
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import viewmodel.FaceMergeViewModel
import viewmodel.UserViewModel

abstract class BaseActivity : AppCompatActivity(), NetworkUtils.OnNetworkStatusChangedListener {

    /**
     * Held weakly, so once the dialog fragment is collected show() builds a new one instead of
     * reusing it.
     */
    private var loadingDialogRef: WeakReference<FaceMergeLoadingDialog>? = null
    protected var confirmDialogRef: WeakReference<CommonConfirmDialog>? = null
    /**
     * True between onResume and onPause, so subclasses can check whether the screen is in front.
     */
    protected var resumed = false
    /**
     * Created on first use; onDestroy clears every callback and message posted to it.
     */
    protected val handler: Handler by lazy {
        Handler(Looper.getMainLooper())
    }
    protected val viewModel: UserViewModel by viewModels()
    protected val mergeViewModel: FaceMergeViewModel by viewModels()
    /**
     * Read once from the launching intent; a missing extra gives an empty string, which makes
     * reportPageView skip reporting for most pages.
     */
    private val fromPageId by lazy {
        intent?.getStringExtra(StringDecoder.decode(byteArrayOf(), byteArrayOf())) ?: ""
    }
    /**
     * Set by reportPageView and sent again with the re-login, go-home, foreground and background
     * events; stays null until a page view has been reported.
     */
    var reportEntities: List<BaseMEReportEntity>? = null
    /**
     * Filled by findViewCached; only views that were found are stored.
     */
    var viewCache = mutableMapOf<Int, View>()

    companion object {
        private val TAG = StringDecoder.decode(byteArrayOf(), byteArrayOf())
    }

    private fun displayConfirmDialog() {
        // Reuses the dialog while the weak reference still holds it; otherwise builds a new one
        // that cannot be dismissed by a click and wires its two buttons.
        if (confirmDialogRef?.get() == null) {
            val dialog = CommonConfirmDialog.newInstance(
                title = StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                desc = StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                confirm = StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                clickDismiss = false
            ).apply {
                setConfirmListener {
                    reLogin()
                }
                setCancelListener {
                    navigateHome()
                }
            }
            confirmDialogRef = WeakReference(dialog)
        }
        // Shows whichever instance is referenced now, so repeated error codes reuse one dialog
        // while it is alive.
        confirmDialogRef?.get()?.show(supportFragmentManager, TAG)
    }

    private fun closeConfirmDialog() = confirmDialogRef?.get()?.dismiss()

    private fun reLogin() {
        reportEntities?.let {
            LanlatecReport.onEvent(
                StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                *it.toTypedArray()
            )
        }
        UserDataManager.clearUserData()
        // User data is cleared before login is requested; the dialog stays open unless login
        // succeeds, and only then is home opened.
        LoginLauncher.requestLogin(this, true) {
            if (it) {
                closeConfirmDialog()
                HomeActivity.start(this, true)
            }
        }
    }

    private fun navigateHome() {
        reportEntities?.let {
            LanlatecReport.onEvent(
                StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                *it.toTypedArray()
            )
        }
        // Unlike reLogin, this closes the dialog and opens home right away without waiting on any
        // result.
        UserDataManager.clearUserData()
        closeConfirmDialog()
        HomeActivity.start(this, true)
    }

    /**
     * An empty id turns off page-view reporting and the page-id result.
     */
    abstract fun getPageId(): String

    // Clears a static reference through reflection, only on one device manufacturer.
    private fun releaseReflectedReference() {
        if (StringDecoder.decode(byteArrayOf(), byteArrayOf()) != Build.MANUFACTURER) {
            return
        }
        // Any Throwable, such as a missing class or field, is swallowed so onDestroy goes on.
        try {
            val clazz = Class.forName(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            val instanceField = clazz.getDeclaredField(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            instanceField.isAccessible = true
            // Reading with the class as receiver works for a static field, whose receiver is
            // ignored.
            val instance = instanceField[clazz]
            val targetField = clazz.getDeclaredField(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            targetField.isAccessible = true
            if (targetField[instance] != null) {
                targetField[instance] = null
            }
        } catch (ignore: Throwable) {
        }
    }

    open fun setupImmersiveBar() {
        ImmersionBar.with(this).init()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The enter animation and the immersion bar are set up before super.onCreate runs.
        overridePendingTransition(R.anim.move_right_in_activity, R.anim.move_left_out_activity)
        setupImmersiveBar()
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        NetworkUtils.registerNetworkStatusChangedListener(this)
        // Observing with this activity as owner ties the observer to the activity's lifecycle.
        LiveDataBus.getInstance().getTypedLiveData(
            StringDecoder.decode(byteArrayOf(), byteArrayOf()),
            ErrorCode::class.java
        )
            .observe(this) {
                when (it.code) {
                    // Code 100000 closes the confirm dialog, while 100001 and 100002 show it; any
                    // other code is ignored.
                    100000 -> closeConfirmDialog()
                    100001, 100002 -> displayConfirmDialog()
                }
            }
        reportPageView(fromPageId)
        setResultWithPageId()
    }

    /**
     * Sets RESULT_CANCELED with the page id up front, so a caller still gets the id when the
     * screen closes without an explicit result.
     */
    open fun setResultWithPageId() {
        if (getPageId().isEmpty()) return
        val intent = Intent().apply {
            putExtra(StringDecoder.decode(byteArrayOf(), byteArrayOf()), getPageId())
        }
        setResult(Activity.RESULT_CANCELED, intent)
    }

    /**
     * Adds the page id to the given intent, or to a new one when data is null, so every result
     * carries it.
     */
    fun setPageResult(resultCode: Int, data: Intent? = null) {
        val intent = data ?: Intent()
        intent.putExtra(StringDecoder.decode(byteArrayOf(), byteArrayOf()), getPageId())
        setResult(resultCode, intent)
    }

    /**
     * Skips when the page id is empty, and also when the source page is empty, unless the page id
     * matches the one exempt id; otherwise it puts the page entity first, then any extra entities,
     * saves the list and sends one event.
     */
    open fun reportPageView(from: String, entryType: Int = this.entryType, vararg reportEntity: BaseMEReportEntity) {
        if (getPageId().isEmpty()) return
        if ((getPageId() != StringDecoder.decode(byteArrayOf(), byteArrayOf())) && from.isEmpty()) return
        val reportEntities = mutableListOf<BaseMEReportEntity>()
        reportEntities.add(
            MEReportPageEntity().apply {
                page_id = getPageId()
                page_from = from
                page_entry_type = entryType
            })
        reportEntities.addAll(reportEntity)
        this.reportEntities = reportEntities
        LanlatecReport.onEvent(StringDecoder.decode(byteArrayOf(), byteArrayOf()), *reportEntities.toTypedArray())
    }

    /**
     * Re-read from the intent on each access; a missing intent or extra gives 1.
     */
    private val entryType: Int
        get() = intent?.getIntExtra(StringDecoder.decode(byteArrayOf(), byteArrayOf()), 1) ?: 1

    protected fun showMakeSuccessNotification(state: FaceMergeState?) {
        state?.let {
            // Only status 2 shows the notification; a null state or any other status does nothing.
            if (it.status == 2) {
                EasyFloat.R(this)
                    .x(R.layout.layout_make_success_notification) { view ->
                        Glide.with(this).setDefaultRequestOptions(
                            RequestOptions()
                                .frame(1000000L)
                                .placeholder(R.drawable.drawable_transparent_round_bg_small)
                        ).asDrawable().transition(DrawableTransitionOptions.withCrossFade())
                            .load(it.sourcePath)
                            .into(view.findViewById<ImageView>(R.id.iv_portrait))
                        // Five seconds (5000 ms) after setup, the view's tag is passed to
                        // EasyFloat.g.
                        view.postDelayed({
                            EasyFloat.g(view.tag.toString())
                        }, 5000L)
                        // A click cancels the task status, opens the result screen with the
                        // state's fields, then passes the view's tag to EasyFloat.g.
                        view.setOnClickListener { clickedView ->
                            MergeFaceManager.getInstance().cancelTaskStatus(it.taskId)
                            // 跳转到合成结果页面
                            MergeResultActivity.start(
                                this,
                                it.workId,
                                it.videoUrl,
                                it.firstFrameUrl,
                                it.model
                            )
                            EasyFloat.g(clickedView.tag.toString())
                        }
                    }
                    .F(true)
                    .H(SidePattern.TOP)
                    .p(false)
                    .I(Random.nextDouble().toString())
                    .h(BounceSlideAnimator())
                    .J()
            }
        }
    }

    fun dismiss() {
        loadingDialogRef?.get()?.dismiss()
    }

    /**
     * If a dialog is already showing with the same text nothing happens; with a different text it
     * is dismissed and replaced. For example show("A") twice shows one dialog, then show("B")
     * dismisses A and shows a new B.
     */
    fun show(description: String = StringDecoder.decode(byteArrayOf(), byteArrayOf())) {
        val isShowing = (loadingDialogRef?.get() != null &&
                loadingDialogRef?.get()?.dialog != null &&
                loadingDialogRef?.get()?.dialog!!.isShowing)
        if (isShowing) {
            if (description == loadingDialogRef?.get()?.description) {
                Logger.debug(TAG, StringDecoder.decode(byteArrayOf(), byteArrayOf()))
                return
            }
            Logger.debug(TAG, StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            dismiss()
        }
        // A dialog that was not showing is reused only when its text matches; otherwise a new one
        // is created.
        if (loadingDialogRef?.get()?.description != description) {
            loadingDialogRef = WeakReference(FaceMergeLoadingDialog.newInstance(description))
        }
        loadingDialogRef?.get()?.show(supportFragmentManager, TAG)
    }

    /**
     * Compares the touch point to the view's bounds in window coordinates using strict checks, so
     * edges count as outside: for a view at left 100 with width 50, x=100 is outside and x=120
     * inside.
     */
    private fun isTouchInside(view: View, event: MotionEvent): Boolean {
        val location = intArrayOf(0, 0)
        view.getLocationInWindow(location)
        val left = location[0]
        val top = location[1]
        val right = left + view.width
        val bottom = top + view.height
        return event.x > left && event.x < right && event.y > top && event.y < bottom
    }
    /**
     * False for null or non-EditText views, so the keyboard is only hidden when an EditText has
     * focus.
     */
    private fun isOutsideEditText(view: View?, event: MotionEvent): Boolean {
        if (view != null && view is EditText) {
            return !isTouchInside(view, event)
        }
        return false
    }
    /**
     * Subclasses list views that should keep the keyboard open when touched, such as a send button
     * beside a text field.
     */
    open fun getTouchableViews(): List<View> {
        return emptyList()
    }
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        // Checks only ACTION_DOWN; the keyboard is hidden when the focused EditText is missed and
        // so are all views from getTouchableViews, and the event is always passed on.
        if (event.action == MotionEvent.ACTION_DOWN) {
            val view = currentFocus
            if (view != null) {
                if (isOutsideEditText(view, event)) {
                    var isTouchingExternalView = true
                    for (touchableView in getTouchableViews()) {
                        if (isTouchInside(touchableView, event)) {
                            isTouchingExternalView = false
                        }
                    }
                    if (isTouchingExternalView) {
                        KeyboardUtils.hideSoftInput(view)
                    }
                }
            }
        }
        return super.dispatchTouchEvent(event)
    }

    override fun finish() {
        super.finish()
        // Set after super.finish so the exit animation replaces the default one.
        overridePendingTransition(R.anim.move_left_in_activity, R.anim.move_right_out_activity)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards the result to each fragment held directly by supportFragmentManager; nested
        // child fragments are not reached here.
        supportFragmentManager.fragments.let {
            if (it.isNotEmpty()) {
                for (fragment in it) {
                    fragment?.onActivityResult(requestCode, resultCode, data)
                }
            }
        }
    }

    override fun onDisconnected() {
        Logger.error(TAG, StringDecoder.decode(byteArrayOf(), byteArrayOf()))
    }

    override fun onConnected(type: NetworkUtils.NetworkType?) {
        Logger.error(TAG, StringDecoder.decode(byteArrayOf(), byteArrayOf()) + type)
    }

    /**
     * Every BaseActivity instance is subscribed, so events are matched by class, which means each
     * live instance of the event's activity class handles it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAppStatusChange(key: ActivityKey) {
        if (javaClass != key.activity.javaClass) {
            Logger.verbose(
                TAG,
                StringDecoder.decode(byteArrayOf(), byteArrayOf()) + key.getKey() + " " + key.activity
            )
            return
        }
        val keyText = key.getKey()
        if (keyText == StringDecoder.decode(byteArrayOf(), byteArrayOf())) {
            onAppForegrounded(key.activity)
        } else if (keyText == StringDecoder.decode(byteArrayOf(), byteArrayOf())) {
            onAppBackgrounded(key.activity)
        }
    }

    open fun onAppForegrounded(activity: Activity) {
        Logger.debug(TAG, StringDecoder.decode(byteArrayOf(), byteArrayOf()) + activity)
        // Nothing is reported until the application has been initialized.
        if (!MainApplication.isAppInitialized) {
            return
        }
        reportEntities?.let {
            LanlatecReport.onEvent(StringDecoder.decode(byteArrayOf(), byteArrayOf()), *it.toTypedArray())
        }
    }

    open fun onAppBackgrounded(activity: Activity) {
        Logger.debug(TAG, StringDecoder.decode(byteArrayOf(), byteArrayOf()) + activity)
        reportEntities?.let {
            LanlatecReport.onEvent(StringDecoder.decode(byteArrayOf(), byteArrayOf()), *it.toTypedArray())
        }
    }

    override fun onResume() {
        super.onResume()
        resumed = true
    }

    override fun onPause() {
        super.onPause()
        resumed = false
    }

    override fun onBackPressed() {
        // With no enabled callbacks it calls finishAfterTransition, which runs any return
        // transition before closing.
        if (onBackPressedDispatcher.hasEnabledCallbacks()) {
            super.onBackPressed()
        } else {
            finishAfterTransition()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        dismiss()
        loadingDialogRef = null
        // A null token removes all pending callbacks and messages, so none run after the activity
        // is gone.
        handler.removeCallbacksAndMessages(null)
        NetworkUtils.unregisterNetworkStatusChangedListener(this)
        EventBus.getDefault().unregister(this)
        AppStatusManager.unregister(this)
        releaseReflectedReference()
    }

    open fun clearViewCache() {
        viewCache.clear()
    }

    open fun findViewCached(viewId: Int): View? {
        // A cache hit skips findViewById; misses are not cached, so a missing id is searched again
        // each call, and clearViewCache is needed when views are replaced.
        return viewCache[viewId] ?: findViewById<View>(viewId)?.also {
            viewCache[viewId] = it
        }
    }
}
