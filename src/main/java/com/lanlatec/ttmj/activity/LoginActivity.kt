/*
 * Runs the phone-number login screen: it checks the protocol box and the number, asks the server
 * whether the number may be associated, then sends a verification code and opens
 * VerifyCodeActivity, or shows a confirm dialog instead. Callers start it through goLoginActivity,
 * whose callback gets true only when the page result is RESULT_OK, which reportAndFinish sets.
 * onCreate must run before anything else, because it binds the lateinit views that getVerifyCode,
 * the text watcher and the keyboard listener use. The activity is its own TextWatcher, so every
 * edit of the phone field updates the verify button's state.
 */
package com.lanlatec.ttmj.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.blankj.utilcode.util.ClipboardUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.VibrateUtils
import com.blankj.utilcode.util.RegexUtils
import com.lanlatec.ttmj.R
import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.analytics.MTFPAnalyticsUtil
import com.lanlatec.ttmj.analytics.lanlatec.LanlatecReport
import com.lanlatec.ttmj.base.BaseActivity
import com.lanlatec.ttmj.dialog.CommonConfirmDialog
import com.lanlatec.ttmj.fragment.FaceVideoFragment
import com.lanlatec.ttmj.launcher.ActivityLauncher
import com.lanlatec.ttmj.launcher.WebNavigator
import com.lanlatec.ttmj.livedata.UserDataManager
import com.lanlatec.ttmj.network.HttpNetworkManager
import com.lanlatec.ttmj.network.ResultCallback
import com.lanlatec.ttmj.network.entity.BaseEntity
import com.lanlatec.ttmj.network.entity.CanAssociateEntity
import com.lanlatec.app.util.DisplayUtils
import com.lanlatec.app.util.FragmentSwitcher
import com.lanlatec.app.util.LocalFileUtil
import com.lanlatec.app.util.Logger
import com.lanlatec.app.util.ToastUtil
import com.lanlatec.app.util.ViewUtils
import java.lang.ref.WeakReference

/**
 * Implements TextWatcher for the phone field; only onTextChanged does any work.
 */
class LoginActivity : BaseActivity(), TextWatcher {

    /**
     * Read once from the launching intent and false when the extra is absent. When false, back
     * opens a confirm dialog instead of leaving, the tourist entry stays hidden and the title and
     * description use their other texts.
     */
    private val canGoBack: Boolean by lazy {
        intent.getBooleanExtra(StringDecoder.decode(byteArrayOf(), byteArrayOf()), false)
    }

    /**
     * Origin tag from the intent, or an empty string when missing; getVerifyCode compares it to
     * pick one of two analytics events.
     */
    private val from: String by lazy {
        intent.getStringExtra(StringDecoder.decode(byteArrayOf(), byteArrayOf())) ?: ""
    }

    /**
     * True only when a current user exists, is flagged VIP and has a vipDeadline above 0; a null
     * user gives false through the == true comparison. Being lazy, it is fixed at first use, so
     * later user changes are not seen.
     */
    private val isVip: Boolean by lazy {
        viewModel.getCurrentUser()?.let {
            it.isVip && it.vipDeadline > 0
        } == true
    }

    /**
     * Loaded on the first failed protocol check and reused for every later shake.
     */
    private val shakeAnimation: Animation by lazy {
        AnimationUtils.loadAnimation(this, R.anim.anim_horizontal_shake)
    }

    /**
     * These views are assigned in onCreate; touching any of them earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var phoneInput: EditText
    private lateinit var phoneBg: View
    private lateinit var protocolCheck: CheckBox
    private lateinit var protocolLayout: ConstraintLayout
    private lateinit var protocolView: View
    private lateinit var maskView: View
    private lateinit var touristView: View
    private lateinit var verifyButton: Button

    /**
     * Receives the association check result for getVerifyCode and holds the activity so it can
     * reach its handler, dismiss and dialog.
     */
    private class CanAssociateCallback(
        private val callback: () -> Unit,
        private val activity: LoginActivity
    ) : ResultCallback<CanAssociateEntity> {
        /**
         * Null data or a null canAssociate counts as not allowed and takes the dialog path. When
         * allowed, dismiss is not called here, so the show() from getVerifyCode stays in effect
         * until sendVercode's callback dismisses it.
         */
        override fun onSuccess(result: CanAssociateEntity) {
            if (result.data?.canAssociate == true) {
                callback()
            } else {
                // The dialog is posted 100 ms later, so the dismiss below has already run by then;
                // the keyboard is hidden first. The callback is passed on so that the non-VIP
                // dialog can still go on to send the code.
                activity.handler.postDelayed({
                    KeyboardUtils.hideSoftInput(activity.phoneInput)
                    val weChatId = result.data?.customerServiceWeChat
                        ?: StringDecoder.decode(byteArrayOf(), byteArrayOf())
                    activity.showPhoneConfirmDialog(weChatId, callback)
                }, 100)
                activity.dismiss()
            }
        }

        /**
         * On failure the server message is toasted, dismiss pairs the earlier show(), and the code
         * and message are logged. No retry is made, so the user must tap verify again.
         */
        override fun onError(
            errorCode: Int,
            message: String,
            body: CanAssociateEntity?
        ) {
            activity.apply {
                ToastUtil.showToast(message)
                dismiss()
                Logger.error(
                    StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                    "${StringDecoder.decode(byteArrayOf(), byteArrayOf())}$errorCode${StringDecoder.decode(byteArrayOf(), byteArrayOf())}$message"
                )
            }
        }
    }

    /**
     * The callback runs only if the server allows the number or, for non-VIP users, when the
     * confirm dialog's cancel listener fires.
     */
    private fun checkCanAssociate(phone: String, callback: () -> Unit) {
        HttpNetworkManager.checkCanAssociate(phone, CanAssociateCallback(callback, this))
    }

    companion object {
        /**
         * Tag shared by every confirm dialog this activity shows.
         */
        private val DIALOG_TAG = StringDecoder.decode(byteArrayOf(), byteArrayOf())

        /**
         * Puts isVip and from into the intent and starts it through ActivityLauncher. If method is
         * given, it receives true for a RESULT_OK result and false for any other code.
         */
        fun goLoginActivity(
            activity: FragmentActivity,
            isVip: Boolean = false,
            from: String? = null,
            method: ((isLogin: Boolean) -> Unit)? = null
        ) {
            val intent = Intent(activity, LoginActivity::class.java).apply {
                putExtra(StringDecoder.decode(byteArrayOf(), byteArrayOf()), isVip)
                putExtra(StringDecoder.decode(byteArrayOf(), byteArrayOf()), from)
            }
            ActivityLauncher.startActivity(activity, intent) { code, _ ->
                method?.invoke(code == Activity.RESULT_OK)
            }
        }
    }

    /**
     * The lint suppression covers the VibrateUtils call, which needs the vibrate permission.
     */
    @SuppressLint("MissingPermission")
    private fun getVerifyCode() {
        // Trimmed so that leading or trailing spaces do not fail the mobile check.
        val phone = phoneInput.text.toString().trim()
        // The checks run in order and each failure returns before any network call: first the
        // unchecked protocol box (toast, shake, 300 ms vibration), then a number that fails
        // isMobileSimple (toast only).
        if (!protocolCheck.isChecked) {
            ToastUtil.showToast(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            protocolLayout.startAnimation(shakeAnimation)
            VibrateUtils.vibrate(300)
            return
        }
        if (!RegexUtils.isMobileSimple(phone)) {
            ToastUtil.showToast(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            return
        }
        if (from == StringDecoder.decode(byteArrayOf(), byteArrayOf())) {
            MTFPAnalyticsUtil.onEvent(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
        } else {
            MTFPAnalyticsUtil.onEvent(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
        }
        // show() is paired with a dismiss in CanAssociateCallback or in sendVercode's callback,
        // depending on how the chain ends.
        show()
        checkCanAssociate(phone) {
            sendVercode(phone)
        }
    }

    private fun openPage(url: String) {
        WebNavigator.openWebPage(this, url)
    }

    /**
     * Opens another app's component in a new task. Any exception, such as
     * ActivityNotFoundException when the target is not installed, is caught and shown as a toast.
     */
    private fun launchExternalApp() {
        try {
            val intent = Intent(StringDecoder.decode(byteArrayOf(), byteArrayOf())).apply {
                component = ComponentName(
                    StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                    StringDecoder.decode(byteArrayOf(), byteArrayOf())
                )
                addCategory(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            startActivity(intent)
        } catch (e: Exception) {
            ToastUtil.showToast(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
        }
    }

    /**
     * Builds a new list on each call from views bound in onCreate, so it must not be called before
     * onCreate has run.
     */
    override fun getTouchableViews(): List<View> = mutableListOf<View>().apply {
        add(verifyButton)
        add(phoneBg)
        add(protocolLayout)
    }

    override fun getPageId(): String = StringDecoder.decode(byteArrayOf(), byteArrayOf())

    /**
     * With canGoBack false, back never leaves this screen. The icon is swapped in through
     * handler.post because DialogFragment.show commits its transaction asynchronously. The
     * WeakReference lets the posted task do nothing if the dialog is already gone.
     */
    override fun onBackPressed() {
        if (!canGoBack) {
            val dialog = CommonConfirmDialog.newInstance(StringDecoder.decode(byteArrayOf(), byteArrayOf()), StringDecoder.decode(byteArrayOf(), byteArrayOf()), "", StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            dialog.show(supportFragmentManager, DIALOG_TAG)
            val ref = WeakReference(dialog)
            handler.post {
                ref.get()?.apply {
                    val alertIcon = ImageView(this@LoginActivity).apply {
                        setImageResource(R.drawable.icon_login_error_alert)
                    }
                    // A 39 dp square icon with a 17 dp bottom margin replaces the dialog's
                    // content.
                    replaceContent(
                        alertIcon,
                        ViewGroup.MarginLayoutParams(
                            DisplayUtils.dpToPxInt(39),
                            DisplayUtils.dpToPxInt(39)
                        ).apply {
                            bottomMargin = DisplayUtils.dpToPxInt(17)
                        }
                    )
                }
            }
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        findViewById<ImageView>(R.id.iv_close).apply {
            setOnClickListener { onBackPressed() }
            ViewUtils.expandTouchArea(this, 10, 5)
        }
        // The title and description texts are both chosen by canGoBack.
        findViewById<TextView>(R.id.tv_login_title).text = if (canGoBack) StringDecoder.decode(byteArrayOf(), byteArrayOf()) else StringDecoder.decode(byteArrayOf(), byteArrayOf())
        findViewById<TextView>(R.id.tv_login_desc).text = if (canGoBack) StringDecoder.decode(byteArrayOf(), byteArrayOf()) else StringDecoder.decode(byteArrayOf(), byteArrayOf())

        findViewById<Button>(R.id.bt_verify).apply {
            setOnClickListener {
                getVerifyCode()
            }
            verifyButton = this
        }
        phoneBg = findViewById(R.id.view_et_phone_bg)
        phoneInput = findViewById<EditText>(R.id.et_phone).apply {
            addTextChangedListener(this@LoginActivity)
            // post defers the keyboard until the field has been attached and laid out.
            post { KeyboardUtils.showSoftInput(this) }
        }
        // Tapping the field's background focuses the input and raises the keyboard.
        findViewById<View>(R.id.view_et_phone_bg).setOnClickListener {
            phoneInput.requestFocus()
            KeyboardUtils.showSoftInput(phoneInput)
        }
        protocolCheck = findViewById<CheckBox>(R.id.check_protocol).apply {
            ViewUtils.expandTouchArea(this, 20, 10)
        }
        protocolView = findViewById<TextView>(R.id.tv_protocol).apply {
            // Tapping anywhere on the text toggles the checkbox, and the enlarged touch area makes
            // it easier to hit.
            setOnClickListener { protocolCheck.performClick() }
            ViewUtils.expandTouchArea(this, 20, 10)
            val firstLink = StringDecoder.decode(byteArrayOf(), byteArrayOf())
            val secondLink = StringDecoder.decode(byteArrayOf(), byteArrayOf())
            val prefix = StringDecoder.decode(byteArrayOf(), byteArrayOf())

            // Built as prefix, first link, second link, suffix. Each span range comes from
            // indexOf, so it covers the first place each link text appears. For example, a
            // 6-character prefix and a 4-character first link give a span from 6 to 10.
            val protocolString = prefix + firstLink + secondLink + StringDecoder.decode(byteArrayOf(), byteArrayOf())

            val spannable = SpannableStringBuilder(protocolString)

            val firstStart = protocolString.indexOf(firstLink)
            spannable.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    openPage(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
                }
                // Keeps the theme's link color but removes the underline.
                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = ds.linkColor
                    ds.isUnderlineText = false
                }
            }, firstStart, firstStart + firstLink.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            val secondStart = protocolString.indexOf(secondLink)
            spannable.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    openPage(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
                }
                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = ds.linkColor
                    ds.isUnderlineText = false
                }
            }, secondStart, secondStart + secondLink.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            text = spannable
            // Without LinkMovementMethod, the ClickableSpans would not receive clicks.
            movementMethod = LinkMovementMethod.getInstance()
        }
        maskView = findViewById(R.id.fl_mask)
        protocolLayout = findViewById<ConstraintLayout>(R.id.ll_protocol)
        touristView = findViewById<View>(R.id.tv_tourist).apply {
            // The tourist entry is visible only when canGoBack is true, and tapping it acts like
            // back.
            if (canGoBack) ViewUtils.setVisible(this) else ViewUtils.setGone(this)
            setOnClickListener { onBackPressed() }
        }
        // A non-empty stored path is played directly. An empty one falls back to the local
        // template model's url, delivered through a callback.
        UserDataManager.resolveVideoPath().run {
            if (length > 0) {
                loadVideoFragment(this)
            } else {
                LocalFileUtil.getLocalVideoTemplateModel {
                    loadVideoFragment(it.url)
                }
            }
        }
        // Move the protocol area to the top while the soft keyboard is shown
        KeyboardUtils.registerSoftInputChangedListener(this) { height ->
            maskView.setBackgroundColor(
                if (height > 0) Color.parseColor(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
                else Color.parseColor(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            )
            // The tourist entry reappears only when the keyboard is closed and canGoBack is true.
            touristView.visibility = if (height <= 0 && canGoBack) View.VISIBLE else View.GONE
            // The cast requires protocolLayout's parent to be a FrameLayout. Setting layoutParams
            // again applies the new gravity: TOP while the keyboard is up, BOTTOM when it is down.
            val params = protocolLayout.layoutParams as FrameLayout.LayoutParams
            params.gravity = if (height > 0) Gravity.TOP else Gravity.BOTTOM
            protocolLayout.layoutParams = params
        }
    }

    /**
     * Enables verify once the text reaches 11 characters and hides the keyboard. With 10
     * characters the button stays disabled with white text; the 11th enables it with black text.
     * This counts characters rather than digits, and the real format check happens in
     * getVerifyCode.
     */
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        if (s.length < 11) {
            verifyButton.isEnabled = false
            verifyButton.setTextColor(ContextCompat.getColor(this, R.color.white))
            verifyButton.setBackgroundResource(R.drawable.drawable_feature_login_verify_button_bg)
        } else {
            verifyButton.isEnabled = true
            verifyButton.setTextColor(ContextCompat.getColor(this, R.color.black))
            verifyButton.setBackgroundResource(R.drawable.drawable_feature_button_bg)
            KeyboardUtils.hideSoftInput(this)
        }
    }

    override fun afterTextChanged(s: Editable?) {}

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    /**
     * Removes the listener registered in onCreate and hides any keyboard still shown.
     */
    override fun onDestroy() {
        super.onDestroy()
        KeyboardUtils.unregisterSoftInputChangedListener(window)
        KeyboardUtils.hideSoftInput(this)
    }

    /**
     * Sends any collected reportEntities as one event, then sets RESULT_OK before finish so the
     * caller's goLoginActivity callback receives true.
     */
    private fun reportAndFinish() {
        reportEntities?.apply {
            LanlatecReport.onEvent(
                StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                *toTypedArray()
            )
        }
        setPageResult(RESULT_OK)
        finish()
    }

    /**
     * Submits action 4 for the phone. On success it dismisses and opens VerifyCodeActivity with
     * the same 4. A successful verification closes this screen through reportAndFinish; a failed
     * one only sets RESULT_CANCELED and leaves the user here to try again.
     */
    private fun sendVercode(phone: String) {
        HttpNetworkManager.submitUserAction(phone, 4, object : ResultCallback<BaseEntity> {
            override fun onSuccess(result: BaseEntity) {
                dismiss()
                VerifyCodeActivity.start(this@LoginActivity, phone, 4) { isSuccess: Boolean ->
                    if (isSuccess) {
                        reportAndFinish()
                    } else {
                        setPageResult(RESULT_CANCELED)
                    }
                }
            }

            // Mirrors the association error path: toast, dismiss and log, with no retry.
            override fun onError(errorCode: Int, message: String, body: BaseEntity?) {
                ToastUtil.showToast(message)
                dismiss()
                Logger.error(
                    StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                    "${StringDecoder.decode(byteArrayOf(), byteArrayOf())}$errorCode${StringDecoder.decode(byteArrayOf(), byteArrayOf())}$message"
                )
            }
        })
    }

    /**
     * Each call creates a new FragmentSwitcher on fl_video_view and shows a looping
     * FaceVideoFragment for the path.
     */
    private fun loadVideoFragment(videoPath: String) {
        // 加载视频Fragment
        FragmentSwitcher(supportFragmentManager, R.id.fl_video_view).showFragment(
            FaceVideoFragment.createInstance(videoPath, loop = true)
        )
    }

    /**
     * VIP users get a dialog whose message includes weChatId. Its cancel listener copies the id,
     * shows a toast and opens the external app, and never runs callback. Non-VIP users get a fixed
     * dialog whose cancel listener runs callback, which goes on to sendVercode.
     */
    private fun showPhoneConfirmDialog(weChatId: String, callback: () -> Unit) {
        if (isVip) {
            WeakReference(CommonConfirmDialog.newInstance(StringDecoder.decode(byteArrayOf(), byteArrayOf()), StringDecoder.decode(byteArrayOf(), byteArrayOf()), StringDecoder.decode(byteArrayOf(), byteArrayOf()), StringDecoder.decode(byteArrayOf(), byteArrayOf()) + weChatId + StringDecoder.decode(byteArrayOf(), byteArrayOf()))).get()?.apply {
                show(supportFragmentManager, DIALOG_TAG)
                setCancelListener {
                    ClipboardUtils.copyText(weChatId)
                    ToastUtil.showToast(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
                    launchExternalApp()
                }
            }
        } else {
            WeakReference(CommonConfirmDialog.newInstance(StringDecoder.decode(byteArrayOf(), byteArrayOf()), StringDecoder.decode(byteArrayOf(), byteArrayOf()), StringDecoder.decode(byteArrayOf(), byteArrayOf()), StringDecoder.decode(byteArrayOf(), byteArrayOf()))).get()?.apply {
                show(supportFragmentManager, DIALOG_TAG)
                setCancelListener {
                    callback()
                }
            }
        }
    }
}
