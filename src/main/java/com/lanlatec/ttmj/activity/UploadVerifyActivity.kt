/*
 * Lets the user confirm a file upload by entering a verification code and accepting a protocol
 * before the file is sent. The companion's start opens this screen with the file path through
 * ActivityResultHelper and runs the caller's callback only when the screen returns RESULT_OK.
 * Tapping the send text requests a code through submitUserAction, then starts a one-minute
 * countdown on that text, and typing at least four characters enables the upload button.
 * Confirming checks the protocol box, uploads the file through UploadUtil, then submits the
 * returned url with the trimmed code through submitVideoUpload; success logs an analytics event,
 * shows a custom toast, sets RESULT_OK and finishes.
 */
package com.lanlatec.ttmj.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.VibrateUtils
import com.lanlatec.ttmj.R
import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.analytics.MTFPAnalyticsUtil
import com.lanlatec.ttmj.base.BaseActivity
import com.lanlatec.ttmj.launcher.WebNavigator
import com.lanlatec.ttmj.network.HttpNetworkManager
import com.lanlatec.ttmj.network.ResultCallback
import com.lanlatec.ttmj.network.entity.BaseEntity
import com.lanlatec.ttmj.network.entity.UploadVideoResultEntity
import com.lanlatec.app.util.Executors
import com.lanlatec.app.util.Logger
import com.lanlatec.app.util.ToastUtil
import com.lanlatec.app.util.UploadUtil
import com.lanlatec.app.util.ViewUtils
import com.lanlatec.ttmj.util.activityresult.ActivityResultHelper

class UploadVerifyActivity : BaseActivity() {

    /**
     * Loaded once, on the first confirm with the box unchecked, then reused for every later shake.
     */
    private val shakeAnimation: Animation by lazy {
        AnimationUtils.loadAnimation(this, R.anim.anim_horizontal_shake)
    }
    /**
     * Falls back to an empty string when there is no intent or no extra; confirmUpload passes the
     * value to UploadUtil unchanged.
     */
    private val filePath: String by lazy {
        intent?.getStringExtra(EXTRA_FILE_PATH) ?: ""
    }

    override fun getPageId(): String = ""

    // 倒计时Timer
    private class CodeCountdownTimer(private val textView: TextView)
        : CountDownTimer(60000L, 1000L) {
        /**
         * Ticks once a second for 60 seconds. Integer division floors, so it adds one: with 59,400
         * ms left, seconds is 59 and the label shows 60, so the count runs from 60 down to 1.
         * Disabling the text blocks a new request while the count runs.
         */
        override fun onTick(millisUntilFinished: Long) {
            val seconds = (millisUntilFinished / 1000)
            textView.text = StringDecoder.decode(byteArrayOf(), byteArrayOf()) + (seconds + 1) +
                StringDecoder.decode(byteArrayOf(), byteArrayOf())
            textView.isEnabled = false
        }

        /**
         * Restores the send label and makes it clickable again so the user can request another
         * code.
         */
        override fun onFinish() {
            textView.text = StringDecoder.decode(byteArrayOf(), byteArrayOf())
            textView.isEnabled = true
        }
    }
    /**
     * Kept in a field so onDestroy can cancel it; otherwise it would keep ticking and writing to
     * sendVerifyText after the screen is gone.
     */
    private var countdownTimer: CountDownTimer? = null

    private lateinit var sendVerifyText: TextView
    private lateinit var codeEditText: EditText
    private lateinit var uploadButton: Button
    private lateinit var protocolLayout: LinearLayout
    private lateinit var protocolCheck: CheckBox
    private lateinit var protocolView: View

    /**
     * The TextWatcher below reads uploadButton, which is assigned only at the end of this method,
     * so no text change may reach the watcher before onCreate finishes.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_upload_verify)
        val backView = findViewById<View>(R.id.iv_back)
        backView.setOnClickListener(this::onBackClick)
        ViewUtils.expandTouchArea(backView, 10, 5)
        protocolCheck = findViewById<CheckBox>(R.id.check_protocol)
        ViewUtils.expandTouchArea(protocolCheck, 20, 10)
        val phoneView = findViewById<TextView>(R.id.tv_phone)
        // A null user or phone leaves the phone field empty.
        val currentUser = viewModel.getCurrentUser()
        phoneView.text = currentUser?.phone
        sendVerifyText = findViewById<TextView>(R.id.tv_send_verify).apply {
            setOnClickListener(this@UploadVerifyActivity::onSendVerifyClick)
        }
        codeEditText = findViewById<EditText>(R.id.et_verify_code).apply {
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    // Counts characters only: "123" keeps the button disabled with white text, and
                    // "1234" enables it with black text and the active background.
                    if (s.length < 4) {
                        uploadButton.isEnabled = false
                        uploadButton.setTextColor(ContextCompat.getColor(this@UploadVerifyActivity, R.color.white))
                        uploadButton.setBackgroundResource(R.drawable.drawable_feature_login_verify_button_bg)
                    } else {
                        uploadButton.isEnabled = true
                        uploadButton.setTextColor(ContextCompat.getColor(this@UploadVerifyActivity, R.color.black))
                        uploadButton.setBackgroundResource(R.drawable.drawable_feature_button_bg)
                    }
                }
                override fun afterTextChanged(s: Editable?) {}
            })
        }
        protocolLayout = findViewById(R.id.ll_protocol)
        protocolView = findViewById<TextView>(R.id.tv_protocol).apply {
            setOnClickListener(this@UploadVerifyActivity::onProtocolClick)
            ViewUtils.expandTouchArea(this, 20, 10)
            // The clickable part is the second decoded string, appended after the first one to
            // form the full label.
            val text = StringDecoder.decode(byteArrayOf(), byteArrayOf())
            val originStr = StringDecoder.decode(byteArrayOf(), byteArrayOf()) + text
            val spanString = SpannableStringBuilder(originStr)
            // indexOf finds the first occurrence, so the span covers the first place the link text
            // appears in the label.
            val startIndex = originStr.indexOf(text)

            // 添加ClickableSpan
            val clickableSpan = object : ClickableSpan() {
                override fun onClick(widget: View) {
                    // 点击事件
                    openUrl(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
                }
                // Keeps the theme's link colour but removes the underline.
                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = ds.linkColor
                    ds.isUnderlineText = false
                }
            }
            spanString.setSpan(clickableSpan, startIndex, startIndex + text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            this.text = spanString
            // Without LinkMovementMethod the ClickableSpan would not receive taps.
            movementMethod = LinkMovementMethod.getInstance()
        }
        uploadButton = findViewById<Button>(R.id.bt_upload_confirm).apply {
            setOnClickListener(this@UploadVerifyActivity::onConfirmClick)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        cancelCountdown()
    }

    private fun cancelCountdown() {
        countdownTimer?.cancel()
        countdownTimer = null
    }

    private fun confirmUpload() {
        // Unchecked protocol: show a toast, shake the whole protocol row, vibrate for 300 ms and
        // stop before anything is uploaded.
        if (protocolCheck.isChecked.not()) {
            ToastUtil.showToast(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            protocolLayout.startAnimation(shakeAnimation)
            VibrateUtils.vibrate(300L)
            return
        }
        // Every failure path in uploadFile calls dismiss to close this progress display; on
        // success the activity finishes instead.
        show(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
        uploadFile(filePath)
    }

    private fun openUrl(url: String) {
        // 打开网页链接
        WebNavigator.openWebPage(this, url)
    }

    private fun onBackClick(view: View) = onBackPressed()
    private fun onConfirmClick(view: View) = confirmUpload()
    private fun onSendVerifyClick(view: View) = sendVerifyCode()
    /**
     * Tapping the label toggles the checkbox through performClick, so the label behaves like the
     * box itself.
     */
    private fun onProtocolClick(view: View) {
        protocolCheck.performClick()
    }

    private fun sendVerifyCode() {
        show()
        // On success the countdown starts and focus moves to the code field. On error it does not
        // start, so the user can ask for a code again right away.
        HttpNetworkManager.submitUserAction(StringDecoder.decode(byteArrayOf(), byteArrayOf()), 6, object : ResultCallback<BaseEntity> {
            override fun onSuccess(entity: BaseEntity) {
                dismiss()
                startCountdown()
                codeEditText.apply {
                    requestFocus()
                    // post waits until the focus change has been applied before it opens the soft
                    // keyboard.
                    post { KeyboardUtils.showSoftInput(this) } // 打开键盘
                }
            }

            override fun onError(code: Int, msg: String, entity: BaseEntity?) {
                ToastUtil.showToast(msg)
                dismiss()
                // Logs the server code and message after the server's message is shown to the
                // user.
                Logger.error(
                    StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                    StringDecoder.decode(byteArrayOf(), byteArrayOf()) + code +
                        StringDecoder.decode(byteArrayOf(), byteArrayOf()) + msg
                )
            }
        })
    }

    /**
     * Created on the first successful send and bound to sendVerifyText, then reused for each later
     * send.
     */
    private fun startCountdown() {
        if (countdownTimer == null) {
            countdownTimer = CodeCountdownTimer(sendVerifyText)
        }
        countdownTimer?.start()
    }

    /**
     * Works in two steps: the file goes to storage first, then its url and the code go to the
     * server. A null url means the first step failed, so the second step is skipped.
     */
    private fun uploadFile(path: String) {
        UploadUtil.uploadFile(path) { url ->
            if (url == null) {
                dismiss()
                ToastUtil.showToast(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
                return@uploadFile
            }
            // The code is read only when the storage upload completes, so edits made while the
            // file uploads are the ones submitted.
            HttpNetworkManager.submitVideoUpload(url,
                codeEditText.text.toString().trim(),
                object : ResultCallback<UploadVideoResultEntity> {
                override fun onSuccess(entity: UploadVideoResultEntity) {
                    val trackPage = StringDecoder.decode(byteArrayOf(), byteArrayOf())
                    val trackEvent = StringDecoder.decode(byteArrayOf(), byteArrayOf())
                    MTFPAnalyticsUtil.onEvent(trackPage, trackEvent, entity.data?.id)
                    // The toast, the result and finish are sent to the main thread through
                    // Executors.executeMain.
                    Executors.executeMain {
                        showUploadSuccessToast()
                        // start's launcher checks this result code before it runs the caller's
                        // callback.
                        setPageResult(Activity.RESULT_OK)
                        finish()
                    }
                }

                override fun onError(code: Int, msg: String, entity: UploadVideoResultEntity?) {
                    ToastUtil.showToast(msg)
                    dismiss()
                }
            })
        }
    }

    private fun showUploadSuccessToast() {
        val toast = Toast(applicationContext) // 创建toast对象
        // The as? cast gives null if the service is not a LayoutInflater, and then the toast gets
        // no custom view.
        val inflater = getSystemService(StringDecoder.decode(byteArrayOf(), byteArrayOf())) as? LayoutInflater
        // Inflated with a null parent, so the layout's root view becomes the toast's whole view.
        toast.view = inflater?.inflate(R.layout.layout_toast_upload_file_success, null) // 把layout里面根节点的view取出来,设置给toast这个对象
        toast.setGravity(android.view.Gravity.CENTER, 0, 0) // 居中
        toast.duration = Toast.LENGTH_LONG
        toast.show()
    }

    companion object {
        /**
         * The same key is used to write the path in start and to read it in the filePath delegate.
         */
        private val EXTRA_FILE_PATH = StringDecoder.decode(byteArrayOf(), byteArrayOf())
        /**
         * The callback takes no arguments, so callers learn only that the upload succeeded.
         */
        fun start(fragmentActivity: FragmentActivity,
                  filePath: String,
                  callback: () -> Unit) {
            val launcher = ActivityResultHelper.from(fragmentActivity)
            val intent = Intent(fragmentActivity, UploadVerifyActivity::class.java).apply {
                putExtra(EXTRA_FILE_PATH, filePath)
            }
            // data is ignored. Leaving with back returns RESULT_CANCELED, and the callback is not
            // called.
            launcher.startActivityForResult(intent) { resultCode, data ->
                if (resultCode == Activity.RESULT_OK) {
                    callback.invoke()
                }
            }
        }
    }
}

/**
 * Adapts a two-argument lambda to ActivityResultHelper.ResultCallback, so start can pass a lambda
 * where the interface is expected.
 */
private fun ActivityResultHelper.startActivityForResult(intent: Intent, callback: (Int, Intent?) -> Unit) =
    startActivityForResult(intent, object : ActivityResultHelper.ResultCallback {
        override fun onResult(resultCode: Int, data: Intent?) = callback(resultCode, data)
    })
