/*
 * Runs the screen where the user types a verification code sent to a phone number and then logs in
 * with that number and code. A companion launcher passes the phone and a request type as extras
 * and turns the returned result code into a true/false callback. The resend countdown starts as
 * soon as the screen is created and restarts after each successful resend request. When the input
 * view reports a full code, the login button is styled as active and login runs at once. A
 * successful login sets RESULT_OK and finishes, which is what the launcher's callback reports as
 * true.
 */
package com.lanlatec.ttmj.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.blankj.utilcode.util.KeyboardUtils
import com.lanlatec.ttmj.R
import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.base.BaseActivity
import com.lanlatec.ttmj.network.HttpNetworkManager
import com.lanlatec.ttmj.network.ResultCallback
import com.lanlatec.ttmj.network.entity.BaseEntity
import com.lanlatec.ttmj.network.entity.LoginEntity
import com.lanlatec.app.util.Logger
import com.lanlatec.app.util.ToastUtil
import com.lanlatec.app.util.ViewUtils
import com.lanlatec.ttmj.util.activityresult.ActivityResultHelper
import com.lanlatec.ttmj.view.verifycode.VerificationCodeInputView

class VerifyCodeActivity : BaseActivity(), VerificationCodeInputView.InputListener {

    companion object {
        private val TAG =
            StringDecoder.decode(byteArrayOf(), byteArrayOf())

        /**
         * Launches through ActivityResultHelper instead of startActivity so the caller hears back.
         * The callback gets true only for RESULT_OK, which exitPage sets after a successful login,
         * and false for any other result code; passing no callback ignores the result.
         */
        fun start(activity: FragmentActivity, phone: String, type: Int, l: ((state: Boolean) -> Unit)? = null) {
            val activityResultHelper = ActivityResultHelper.from(activity)
            val intent = Intent(activity, VerifyCodeActivity::class.java)
            intent.putExtra(StringDecoder.decode(byteArrayOf(), byteArrayOf()), phone)
            intent.putExtra(StringDecoder.decode(byteArrayOf(), byteArrayOf()), type)
            activityResultHelper.startActivityForResult(intent, object : ActivityResultHelper.ResultCallback { override fun onResult(resultCode: Int, data: Intent?) {
                l?.let { it(resultCode == Activity.RESULT_OK) }
            } })
        }
    }

    /**
     * Read lazily from the launching intent; a missing extra becomes an empty string, which is
     * still shown and sent to both requests.
     */
    private val phone by lazy { intent.getStringExtra(StringDecoder.decode(byteArrayOf(), byteArrayOf())) ?: "" }
    /**
     * Falls back to 4 when the extra is absent, and is forwarded only to the resend request, never
     * to login.
     */
    private val type by lazy { intent.getIntExtra(StringDecoder.decode(byteArrayOf(), byteArrayOf()), 4) }

    private lateinit var phoneText: TextView
    private lateinit var codeInput: VerificationCodeInputView
    private lateinit var loginButton: Button
    private lateinit var sendCodeText: TextView

    /**
     * One timer is reused for every countdown; it is null before the first startCountdown and
     * again after cancelCountdown.
     */
    private var countDownTimer: CountDownTimer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_verify_code)
        findViewById<View>(R.id.iv_back).apply {
            this.setOnClickListener { this@VerifyCodeActivity.onBackPressed() }
            ViewUtils.expandTouchArea(this, 10, 5)
        }

        phoneText = findViewById<TextView>(R.id.tv_send_verify_to_number).apply {
            text = phone
        }

        codeInput = findViewById<VerificationCodeInputView>(R.id.et_verify_code).apply {
            setOnInputListener(this@VerifyCodeActivity)
        }

        loginButton = findViewById<Button>(R.id.bt_login).apply {
            this.setOnClickListener { login() }
        }

        sendCodeText = findViewById<TextView>(R.id.tv_send_verify)
            .apply {
                this.setOnClickListener {
                    sendVerifyCode()
                }
            }

        // Starting here means the resend text is disabled from the first tick, so a resend is only
        // possible after the first 60 seconds run out.
        startCountdown()
    }

    override fun onStart() {
        super.onStart()
        // Shown on every start and hidden in onStop, so the keyboard follows the screen's
        // visibility, not just its creation.
        KeyboardUtils.showSoftInput(this)
    }

    override fun onStop() {
        KeyboardUtils.hideSoftInput(this)
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling on destroy stops the timer from updating sendCodeText after the activity is
        // gone.
        cancelCountdown()
    }

    override fun getPageId(): String = ""

    private fun cancelCountdown() {
        countDownTimer?.cancel()
        countDownTimer = null
    }

    private fun sendVerifyCode() {
        // show() is matched by dismiss() in both callbacks, so each request outcome ends it.
        show()
        HttpNetworkManager.submitUserAction(
            phone = phone,
            type = type,
            callback = object : ResultCallback<BaseEntity>
            {
                override fun onSuccess(entity: BaseEntity) {
                    dismiss()
                    // The countdown restarts only on success; after an error the resend text keeps
                    // its enabled state so the user can retry right away.
                    startCountdown()
                }
                override fun onError(code: Int, message: String, entity: BaseEntity?) {
                    ToastUtil.showToast(message)
                    dismiss()
                    Logger.error(
                        StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                        StringDecoder.decode(byteArrayOf(), byteArrayOf()) + code +
                                StringDecoder.decode(byteArrayOf(), byteArrayOf()) +
                                message
                    )
                }
            })
    }

    private fun startCountdown() {
        // The helper is built once around sendCodeText and kept, so later calls only call start()
        // on the same timer again.
        if (countDownTimer == null) {
            countDownTimer =
                CountDownHelper(
                    sendCodeText
                )
        }
        countDownTimer?.start()
    }

    // Keeps the resend text disabled for 60 seconds, showing the remaining seconds
    private class CountDownHelper(
        private val textView: TextView
    ) : CountDownTimer(
        60000L, 1000L
    ) {
        override fun onFinish() {
            textView.text = StringDecoder.decode(byteArrayOf(), byteArrayOf())
            textView.isEnabled = true
        }

        /**
         * Whole seconds plus one are shown, so the label counts down from 60 to 1: for example
         * 59,990 ms gives 59 + 1 = 60, and 500 ms gives 0 + 1 = 1.
         */
        override fun onTick(millisUntilFinished: Long) {
            textView.text = StringDecoder.decode(byteArrayOf(), byteArrayOf()) + (millisUntilFinished / 1000 + 1) +
                    StringDecoder.decode(byteArrayOf(), byteArrayOf())
            textView.isEnabled = false
        }
    }

    private fun login() {
        // The code is read when login runs, so both the button and onCodeComplete send whatever
        // the input view holds at that moment.
        val verifyCode = codeInput.code
        show()
        // The phone number goes in as systemapName and the verification code as the password, with
        // loginType fixed at 1.
        HttpNetworkManager.loginWithCredentials(
            systemapName = phone,
            loginType = 1,
            password = verifyCode,
            callback = object : ResultCallback<LoginEntity>
            {
                override fun onSuccess(entity: LoginEntity) {
                    dismiss()
                    exitPage()
                }
                override fun onError(code: Int, message: String, entity: LoginEntity?) {
                    ToastUtil.showToast(message)
                    dismiss()
                    // A failed login clears the entered code, so the user has to type the whole
                    // code again.
                    codeInput.clearCode()
                    Logger.error(
                        StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                        StringDecoder.decode(byteArrayOf(), byteArrayOf()) + code +
                                StringDecoder.decode(byteArrayOf(), byteArrayOf()) +
                                message
                    )
                }
            })
    }

    /**
     * A complete code both turns on the button and submits at once, so the user does not have to
     * tap; the button remains for a manual retry.
     */
    override fun onCodeComplete(code: String?) {
        loginButton.isEnabled = true
        loginButton.setTextColor(ContextCompat.getColor(this, R.color.black))
        loginButton.setBackgroundResource(R.drawable.drawable_feature_button_bg)
        login()
    }

    /**
     * Reverts the button to its disabled look whenever the code becomes incomplete again, such as
     * after a digit is deleted.
     */
    override fun onCodeIncomplete() {
        loginButton.isEnabled = false
        loginButton.setTextColor(ContextCompat.getColor(this, R.color.white))
        loginButton.setBackgroundResource(R.drawable.drawable_feature_login_verify_button_bg)
    }

    private fun exitPage() {
        // RESULT_OK is the only value the start() callback treats as success.
        setPageResult(RESULT_OK)
        finish()
    }
}
