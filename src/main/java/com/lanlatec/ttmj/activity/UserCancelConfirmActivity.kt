/*
 * Confirms account cancellation with a verification code for the current user's phone. Tapping the
 * send text calls HttpNetworkManager.submitUserAction with action 5, and on success starts a
 * 60-second countdown on that text. The cancel button is enabled and styled through the input's
 * filled and cleared callbacks; tapping it sends the entered code with
 * HttpNetworkManager.sendVerifyCode. On success it closes the earlier screens in the flow and then
 * itself. On failure it shows a toast and logs the error. A single countDownTimer is created on
 * first use, reused for later sends, and cancelled in onDestroy.
 */
package com.lanlatec.ttmj.activity

import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.KeyboardUtils
import com.lanlatec.ttmj.R
import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.base.BaseActivity
import com.lanlatec.ttmj.network.HttpNetworkManager
import com.lanlatec.ttmj.network.ResultCallback
import com.lanlatec.ttmj.network.entity.BaseEntity
import com.lanlatec.app.util.AppActivityManager
import com.lanlatec.app.util.Logger
import com.lanlatec.app.util.ToastUtil
import com.lanlatec.app.util.ViewUtils
import com.lanlatec.ttmj.view.verifycode.VerificationCodeInputView
import com.lanlatec.ttmj.view.verifycode.VerificationCodeInputView.InputListener

class UserCancelConfirmActivity : BaseActivity(), InputListener {
    private lateinit var phoneText: TextView
    private lateinit var cancelButton: Button
    private lateinit var sendCodeText: TextView
    private lateinit var codeInput: VerificationCodeInputView
    private var countDownTimer: CountDownTimer? = null
    /**
     * Read from the view model's current user on first access; null when there is no current user.
     */
    private val phone by lazy {
        viewModel.getCurrentUser()?.phone
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_cancel_confirm)
        findViewById<View>(R.id.iv_back).run {
            setOnClickListener {
                onBackPressed()
            }
            ViewUtils.expandTouchArea(this, 10, 5)
        }
        phoneText = findViewById<TextView>(R.id.tv_send_verify_to_number).apply {
            text = phone
        }
        codeInput = findViewById<VerificationCodeInputView>(R.id.et_verify_code).apply {
            setOnInputListener(this@UserCancelConfirmActivity)
            // Posted so the keyboard request runs after the input view has been laid out, rather
            // than during onCreate.
            post {
                KeyboardUtils.showSoftInput(editText)
            }
        }
        cancelButton = findViewById<Button>(R.id.bt_cancel).apply {
            setOnClickListener {
                submitVerifyCode()
            }
        }
        sendCodeText = findViewById<TextView>(R.id.tv_send_verify).apply {
            setOnClickListener {
                sendVerifyCode()
            }
        }
    }

    override fun getPageId(): String {
        return ""
    }

    /**
     * Paired with onCodeCleared: together they switch the button's enabled state, text colour and
     * background, so submitVerifyCode only runs once the input reports a full code.
     */
    override fun onCodeFilled(code: String?) {
        cancelButton.isEnabled = true
        cancelButton.setTextColor(ContextCompat.getColor(this, R.color.black))
        cancelButton.setBackgroundResource(R.drawable.drawable_feature_button_bg)
    }

    override fun onCodeCleared() {
        cancelButton.isEnabled = false
        cancelButton.setTextColor(ContextCompat.getColor(this, R.color.white))
        cancelButton.setBackgroundResource(R.drawable.drawable_feature_login_verify_button_bg)
    }

    /**
     * Stops pending ticks so the timer does not keep updating the send text after the activity is
     * gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        cancelCountDown()
    }

    private fun cancelCountDown() {
        countDownTimer?.cancel()
        countDownTimer = null
    }

    private fun sendVerifyCode() {
        // Each callback branch below calls dismiss() to close what show() opened, on success and
        // on error alike.
        show()
        HttpNetworkManager.submitUserAction(
            StringDecoder.decode(byteArrayOf(), byteArrayOf()), 5,
            object : ResultCallback<BaseEntity> {
                override fun onSuccess(response: BaseEntity) {
                    dismiss()
                    // The countdown starts only after a successful request, so a failed send
                    // leaves the send text clickable for a retry.
                    startCountDown()
                }

                override fun onError(code: Int, message: String, data: BaseEntity?) {
                    ToastUtil.showToast(message)
                    dismiss()
                    Logger.error(
                        StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                        StringDecoder.decode(byteArrayOf(), byteArrayOf()) + code +
                            StringDecoder.decode(byteArrayOf(), byteArrayOf()) + message
                    )
                }
            })
    }

    /**
     * The timer is built once and reused. Resending during a countdown is blocked because onTick
     * disables the send text.
     */
    private fun startCountDown() {
        if (countDownTimer == null) {
            countDownTimer = LocalCountDownTimer(sendCodeText)
        }
        countDownTimer?.start()
    }

    private fun submitVerifyCode() {
        // Read at click time from the input view.
        val code = codeInput.code
        show()
        HttpNetworkManager
            .sendVerifyCode(code, object : ResultCallback<BaseEntity> {
                override fun onSuccess(response: BaseEntity) {
                    dismiss()
                    finishCancelFlow()
                }

                override fun onError(code: Int, message: String, data: BaseEntity?) {
                    ToastUtil.showToast(message)
                    dismiss()
                    Logger.error(
                        StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                        StringDecoder.decode(byteArrayOf(), byteArrayOf()) + code +
                            StringDecoder.decode(byteArrayOf(), byteArrayOf()) + message
                    )
                }
            })
    }

    /**
     * Closes the warning, account-security and settings screens by class, then this one, so Back
     * does not lead into the finished flow.
     */
    private fun finishCancelFlow() {
        AppActivityManager.getInstance().finishActivity(UserCancelWarningActivity::class.java)
        AppActivityManager.getInstance().finishActivity(AccountSecurityActivity::class.java)
        AppActivityManager.getInstance().finishActivity(SettingActivity::class.java)
        finish()
    }

    /**
     * 60000 ms in total, with one tick per 1000 ms.
     */
    private class LocalCountDownTimer(private val textView: TextView) :
        CountDownTimer(60000, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            // Integer division truncates, so the code adds 1 for display. For example, 59998 ms
            // gives 59 and shows 60; 500 ms gives 0 and shows 1.
            val seconds = millisUntilFinished / 1000
            textView.text = (StringDecoder.decode(byteArrayOf(), byteArrayOf()) + (seconds + 1) +
                StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            // While counting, the background is removed and the text is disabled, so it cannot be
            // tapped.
            textView.background = null
            textView.isEnabled = false
        }

        /**
         * Restores the clickable look and the enabled state so a new code can be requested.
         */
        override fun onFinish() {
            textView.text = StringDecoder.decode(byteArrayOf(), byteArrayOf())
            textView.setBackgroundResource(R.drawable.drawable_feature_deep_blue_button_bg)
            textView.isEnabled = true
        }
    }

    companion object {
        private val TAG = StringDecoder.decode(byteArrayOf(), byteArrayOf())
    }
}
