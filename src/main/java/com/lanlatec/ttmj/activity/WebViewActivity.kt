/*
 * Hosts one web page inside an activity and connects its title bar (back, title, option and close)
 * to JavaScript handlers that are keyed by page URL and exposed through the H5Host getters. launch
 * puts the URL into the intent. onCreate wires the bar, builds the AgentWeb instance around the
 * container with the two client objects, and registers an H5Action that holds this activity
 * weakly. Both web-client callbacks keep currentUrl up to date, and every bar click or back press
 * looks that URL up in the handler maps to decide whether to call into the page or act natively.
 * Audio focus is requested on pause and abandoned on resume, always with the one lazily created
 * listener.
 */
package com.lanlatec.ttmj.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.AudioManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.Checkable
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.google.gson.JsonObject
import com.gyf.immersionbar.ImmersionBar
import com.just.agentweb.AgentWeb
import com.just.agentweb.DefaultWebClient
import com.just.agentweb.g1_2
import com.just.agentweb.x0_2
import com.renvozo.library.application.BaseApplication
import com.lanlatec.ttmj.R
import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.base.BaseActivity
import com.lanlatec.ttmj.dialog.CommonConfirmDialog
import com.lanlatec.ttmj.dialog.ShareDialog
import com.lanlatec.ttmj.js.H5Action
import com.lanlatec.ttmj.js.H5Host
import com.lanlatec.ttmj.js.entity.H5ShareEntity
import com.lanlatec.ttmj.launcher.ActivityLauncher
import com.lanlatec.ttmj.launcher.UrlRouter
import com.lanlatec.ttmj.shareutil.ShareUtils
import com.lanlatec.ttmj.shareutil.share.SimpleShareCallback
import com.lanlatec.app.util.Logger
import com.lanlatec.app.util.ViewUtils
import com.lanlatec.ttmj.view.VideoImpl
import com.lanlatec.ttmj.view.getClickTime
import com.lanlatec.ttmj.view.setClickTime
import java.lang.ref.WeakReference

class WebViewActivity : BaseActivity(), H5Host {
    companion object {
        /**
         * webview url字符串
         */
        @JvmField
        val WEB_URL_KEY = StringDecoder.decode(byteArrayOf(), byteArrayOf())

        private val LOG_TAG = StringDecoder.decode(byteArrayOf(), byteArrayOf())

        /**
         * Only AUDIOFOCUS_GAIN and AUDIOFOCUS_LOSS log a second line; any other change, such as a
         * transient loss, is logged once and otherwise ignored. The function sits in the
         * companion, so a listener built from it captures no activity instance.
         */
        private fun onAudioFocusChange(focusChange: Int) {
            Logger.debug(LOG_TAG, StringDecoder.decode(byteArrayOf(), byteArrayOf()) + focusChange)
            when (focusChange) {
                AudioManager.AUDIOFOCUS_GAIN -> {
                    Logger.debug(LOG_TAG, StringDecoder.decode(byteArrayOf(), byteArrayOf()))
                }

                AudioManager.AUDIOFOCUS_LOSS -> {
                    Logger.debug(LOG_TAG, StringDecoder.decode(byteArrayOf(), byteArrayOf()))
                }
            }
        }

        /**
         * Passes the page-supplied title, description, link and image to ShareUtils and reports
         * the outcome to shareEntity.handler as a one-property JSON object: cancel sends 1, while
         * success and error both send 0.
         */
        private fun shareEntity(activity: WebViewActivity, shareEntity: H5ShareEntity, shareType: Int) {
            ShareUtils.share(
                activity,
                shareType,
                shareEntity.title,
                shareEntity.description,
                shareEntity.link,
                shareEntity.image,
                object :
                    SimpleShareCallback() {
                    override fun onSuccess() {
                        val errorObj = JsonObject()
                        errorObj.addProperty(StringDecoder.decode(byteArrayOf(), byteArrayOf()), 0)
                        activity.callJs(shareEntity.handler, errorObj)
                    }

                    override fun onError(e: Exception?) {
                        val errorObj = JsonObject()
                        errorObj.addProperty(StringDecoder.decode(byteArrayOf(), byteArrayOf()), 0)
                        activity.callJs(shareEntity.handler, errorObj)
                        Logger.errorWithThrowable(
                                StringDecoder.decode(byteArrayOf(), byteArrayOf()), StringDecoder.decode(byteArrayOf(), byteArrayOf()), e
                        )
                    }

                    override fun onCancel() {
                        val errorObj = JsonObject()
                        errorObj.addProperty(StringDecoder.decode(byteArrayOf(), byteArrayOf()), 1)
                        activity.callJs(shareEntity.handler, errorObj)
                    }
                }
            )
        }

        /**
         * WEB_URL_KEY is the same key that webUrl reads back lazily in the new activity.
         */
        fun launch(context: Context, url: String) {
            val intent = Intent(context, WebViewActivity::class.java)
            intent.putExtra(WEB_URL_KEY, url)
            ActivityLauncher.startActivity(context, intent)
        }
    }

    private lateinit var container: FrameLayout
    private lateinit var titleView: TextView
    private lateinit var optionView: ImageView
    private lateinit var closeView: ImageView
    /**
     * 音频焦点管理
     */
    private var audioManager: AudioManager? = null
    /**
     * Created on first use by getAudioFocusListener and cleared in onDestroy; request and abandon
     * calls pass this same instance so AudioManager can pair them.
     */
    private var audioFocusListener: AudioManager.OnAudioFocusChangeListener? = null
    private var agentWeb: AgentWeb? = null
    /**
     * Last URL reported by doUpdateVisitedHistory or onPageFinished, and the lookup key for all
     * three handler maps; it stays null until the first of those callbacks runs.
     */
    private var currentUrl: String? = null
    /**
     * Maps a page URL to the handler name that callJs invokes; the back map is consulted by
     * onBackPressed, the close map by the close button and the option map by the option button and
     * reload.
     */
    private val backHandlers = HashMap<String, String>()
    private val closeHandlers = HashMap<String, String>()
    private val optionHandlers = HashMap<String, String>()
    /**
     * Read once on first access; falls back to an empty string when the extra is missing.
     */
    private val webUrl: String by lazy { intent.getStringExtra(WEB_URL_KEY) ?: "" }
    /**
     * Lazy so the WebView is looked up only when the page first shows or hides a custom view, by
     * which time onCreate has assigned agentWeb; if it were touched earlier it would keep a null
     * WebView.
     */
    private val videoView: VideoImpl by lazy { VideoImpl(this, agentWeb?.s()?.webView) }

    private val webViewClient = object : g1_2() {
        // Updating here as well as in onPageFinished keeps currentUrl following navigations that
        // change history, so handler lookups match the page on screen.
        override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) {
            super.doUpdateVisitedHistory(view, url, isReload)
            currentUrl = url
            Logger.debug(StringDecoder.decode(byteArrayOf(), byteArrayOf()), StringDecoder.decode(byteArrayOf(), byteArrayOf()) + url +
                    StringDecoder.decode(byteArrayOf(), byteArrayOf()) + isReload)
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            currentUrl = url
            Logger.debug(StringDecoder.decode(byteArrayOf(), byteArrayOf()), StringDecoder.decode(byteArrayOf(), byteArrayOf()) + url)
        }

        // URLs with the decoded prefix go to UrlRouter and are not loaded (true is returned);
        // every other URL, including a null one, is left to the base class.
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            val url = request?.url?.toString()
            Logger.debug(StringDecoder.decode(byteArrayOf(), byteArrayOf()), StringDecoder.decode(byteArrayOf(), byteArrayOf()) + url)
            if (url != null && url.startsWith(StringDecoder.decode(byteArrayOf(), byteArrayOf()))) {
                UrlRouter.handleUri(this@WebViewActivity, Uri.parse(url))
                return true
            }
            return super.shouldOverrideUrlLoading(view, request)
        }
    }

    private val webChromeClient = object : x0_2() {
        // Full-screen custom views are handed to videoView, which is created on this first call.
        override fun onShowCustomView(view: View?, callback: WebChromeClient.CustomViewCallback) {
            Logger.debug(StringDecoder.decode(byteArrayOf(), byteArrayOf()), StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            videoView.showCustomView(view, callback)
        }

        override fun onHideCustomView() {
            Logger.debug(StringDecoder.decode(byteArrayOf(), byteArrayOf()), StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            videoView.hideCustomView()
        }

        // Each page title reported by the WebView replaces the bar title.
        override fun onReceivedTitle(view: WebView, title: String) {
            super.onReceivedTitle(view, title)
            titleView.text = title
        }
    }

    override fun getActivity() = this

    override fun getUrl() = currentUrl

    /**
     * These getters return the live maps, not copies, so entries added through them are seen at
     * once by the click and back handlers.
     */
    override fun getHeaders() = backHandlers

    override fun getCloseParams() = closeHandlers

    override fun getExtras() = optionHandlers

    /**
     * Shows a fresh share dialog whose two buttons share with types 3 and 4; the listener is
     * attached right after show.
     */
    override fun share(shareEntity: H5ShareEntity) {
        val shareDialogRef = WeakReference(ShareDialog.newInstance())
        val shareDialog = shareDialogRef.get()
        if (shareDialog != null) {
            shareDialog.show(supportFragmentManager, LOG_TAG)
            shareDialog.setListener(object : ShareDialog.ShareListener {
                override fun onShareFriend() {
                    shareEntity(this@WebViewActivity, shareEntity, 3)
                }

                override fun onSharePyq() {
                    shareEntity(this@WebViewActivity, shareEntity, 4)
                }
            })
        }
    }

    override fun getTitleView() = titleView

    override fun setupImmersiveBar() {
        ImmersionBar.with(this).statusBarDarkFont(true).init()
    }

    /**
     * Shows the option icon only when the current URL has an option handler and hides it
     * otherwise.
     */
    override fun reload() {
        val option = optionView
        if (optionHandlers.containsKey(currentUrl)) {
            ViewUtils.setVisible(option)
        } else {
            ViewUtils.setInvisible(option)
        }
    }

    /**
     * Picks a page id by exact match of the launch URL against three decoded values, with a
     * default for anything else; because it uses webUrl, the id does not change as the user
     * navigates.
     */
    override fun getPageId(): String {
        return when (webUrl) {
            StringDecoder.decode(byteArrayOf(), byteArrayOf()) -> StringDecoder.decode(byteArrayOf(), byteArrayOf())
            StringDecoder.decode(byteArrayOf(), byteArrayOf()) -> StringDecoder.decode(byteArrayOf(), byteArrayOf())
            StringDecoder.decode(byteArrayOf(), byteArrayOf()) -> StringDecoder.decode(byteArrayOf(), byteArrayOf())
            else -> StringDecoder.decode(byteArrayOf(), byteArrayOf())
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The audio service is taken from the application rather than from this activity.
        audioManager = BaseApplication.getApplication().getSystemService(StringDecoder.decode(byteArrayOf(), byteArrayOf())) as AudioManager
        setContentView(R.layout.activity_webview)

        container = findViewById(R.id.fl_container)

        val back = findViewById<View>(R.id.iv_back).apply {
            setOnClickListener { clickView ->
                val currentClickTime = System.currentTimeMillis()
                // Debounce: a click counts only if more than 800 ms have passed since the last
                // accepted click on the same view, while Checkable views always pass. For example,
                // clicks at 1000 ms and 1500 ms accept only the first, and a click at 1900 ms is
                // accepted because 900 > 800.
                if ((currentClickTime - getClickTime(clickView) > 800L || clickView is Checkable)) {
                    setClickTime(clickView, currentClickTime)
                    onBackPressed()
                }
            }
        }
        // Widens the back button's touch target beyond its drawn bounds.
        ViewUtils.expandTouchArea(back, 10, 5)

        titleView = findViewById(R.id.tv_title)

        optionView = findViewById<ImageView>(R.id.iv_right_option).apply {
            setOnClickListener { clickView ->
                val currentClickTime = System.currentTimeMillis()
                if ((currentClickTime - getClickTime(clickView) > 800L || clickView is Checkable)) {
                    setClickTime(clickView, currentClickTime)
                    // Does nothing when the current page has no option handler.
                    optionHandlers[currentUrl]?.let {
                        callJs(it)
                    }
                }
            }
        }


        closeView = findViewById<ImageView>(R.id.iv_close).apply {
            setOnClickListener { clickView ->
                val currentClickTime = System.currentTimeMillis()
                if (currentClickTime - getClickTime(clickView) > 800L || clickView is Checkable) {
                    setClickTime(clickView, currentClickTime)
                    // Runs the page's close handler when one exists and otherwise finishes the
                    // activity directly, regardless of WebView history.
                    if (closeHandlers.containsKey(currentUrl)) {
                        callJs(closeHandlers[currentUrl]!!)
                    } else {
                        finish()
                    }
                }
            }
        }

        // Builds AgentWeb filling the container (-1 is MATCH_PARENT for both sizes), with the two
        // client objects above, the error layout, STRICT_CHECK security, ASK for opening other
        // pages and a confirm-dialog hook; the final call receives webUrl.
        agentWeb = AgentWeb.z(this)
            .n0(container, FrameLayout.LayoutParams(-1, -1))
            .e(Color.parseColor(StringDecoder.decode(byteArrayOf(), byteArrayOf())), 1)
            .s(webViewClient)
            .p(webChromeClient)
            .k(R.layout.agentweb_error_page, -1)
            .o(AgentWeb.SecurityType.STRICT_CHECK)
            .m(DefaultWebClient.OpenOtherPageWays.ASK)
            .h(object : com.just.agentweb.i_2() {
                // Asks the user through a confirm dialog and reports the answer to callback as a
                // Message whose what is 1 for confirm and -1 for cancel.
                override fun l(view: WebView?, url: String?, callback: Handler.Callback?) {
                    val commonConfirmDialog = CommonConfirmDialog.newInstance(
                        StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                        StringDecoder.decode(byteArrayOf(), byteArrayOf())
                    )
                    commonConfirmDialog.show(supportFragmentManager, LOG_TAG)
                    commonConfirmDialog.setConfirmListener { postConfirm(callback) }
                    commonConfirmDialog.setCancelListener { postCancel(callback) }
                }

                private fun postConfirm(callback: Handler.Callback?) {
                    callback?.handleMessage(Message.obtain(null, 1))
                }

                private fun postCancel(callback: Handler.Callback?) {
                    callback?.handleMessage(Message.obtain(null, -1))
                }
            })
            .f().e().c().b(webUrl)

        // H5Action receives only a WeakReference, so it does not keep this activity reachable by
        // itself.
        agentWeb?.p()?.a(StringDecoder.decode(byteArrayOf(), byteArrayOf()), H5Action(WeakReference(this)))
    }

    /**
     * Clearing the maps means handler lookups made after destruction find nothing; focus is
     * abandoned with the same listener before both references are dropped.
     */
    override fun onDestroy() {
        super.onDestroy()
        agentWeb?.t()?.onDestroy()
        backHandlers.clear()
        closeHandlers.clear()
        optionHandlers.clear()

        audioManager?.abandonAudioFocus(getAudioFocusListener())
        audioManager = null
        audioFocusListener = null
    }

    /**
     * A back handler for the current page takes priority over native back. Otherwise the activity
     * finishes unless agentWeb?.c() returns true, and a null agentWeb also finishes it.
     */
    override fun onBackPressed() {
        if (backHandlers.containsKey(currentUrl)) {
            val params = backHandlers[currentUrl]!!
            callJs(params)
            return
        }
        if (agentWeb?.c() != true) {
            finish()
        }
    }

    /**
     * Requests transient music-stream focus while the activity is in the background.
     */
    override fun onPause() {
        agentWeb?.t()?.onPause()
        super.onPause()

        //获取音频焦点
        requestAudioFocusRetry()
    }

    override fun onResume() {
        agentWeb?.t()?.onResume()
        super.onResume()
        abandonAudioFocusSafely()
    }

    /**
     * Builds a script by wrapping the handler name and the JSON text of params in decoded
     * fragments, logs it and passes it to agentWeb; nothing runs when agentWeb is null.
     */
    override fun callJs(handlerName: String, params: JsonObject) {
        val javascript = StringDecoder.decode(byteArrayOf(), byteArrayOf()) + handlerName +
                StringDecoder.decode(byteArrayOf(), byteArrayOf()) + params +
                StringDecoder.decode(byteArrayOf(), byteArrayOf())
        Logger.debug(LOG_TAG, StringDecoder.decode(byteArrayOf(), byteArrayOf()) + javascript)
        agentWeb?.o()?.d(javascript)
    }

    /**
     * Returns the cached listener, creating it once, so every focus call uses one instance.
     */
    private fun getAudioFocusListener(): AudioManager.OnAudioFocusChangeListener {
        if (audioFocusListener == null) {
            audioFocusListener = AudioManager.OnAudioFocusChangeListener(::onAudioFocusChange)
        }
        return audioFocusListener!!
    }

    /**
     * Retries immediately, with no delay, up to 10 times (retryCount 0 to 9) and stops at the
     * first AUDIOFOCUS_REQUEST_GRANTED; with a null audioManager every result is null and the loop
     * runs all 10 passes without effect.
     */
    private fun requestAudioFocusRetry() {
        var retryCount = 0
        do {
            val result = audioManager?.requestAudioFocus(
                getAudioFocusListener(),
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT
            )
            if (result != null && result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                Logger.debug(LOG_TAG, StringDecoder.decode(byteArrayOf(), byteArrayOf()))
                return
            }
            retryCount++
        } while (retryCount < 10)
    }

    /**
     * Goes through getAudioFocusListener, so it releases focus for the same listener instance that
     * requestAudioFocusRetry registered.
     */
    private fun abandonAudioFocusSafely() {
        audioManager?.abandonAudioFocus(getAudioFocusListener())
    }
}
