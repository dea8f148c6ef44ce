/*
 * Shows the account cancellation screen and switches it between two states based on the current
 * user. It observes the user from the base activity's view model, and on each update passes the
 * views found once in onCreate into updatePhoneViews. A user with a non-empty phone number sees
 * that number and the cancel-confirm button; any other user sees only a login button. The click
 * handlers go back, ask the login launcher to log in, or open the cancellation warning screen.
 */
package com.lanlatec.ttmj.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.lanlatec.ttmj.R
import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.base.BaseActivity
import com.lanlatec.ttmj.db.model.UserModel
import com.lanlatec.ttmj.launcher.ActivityLauncher
import com.lanlatec.ttmj.launcher.LoginLauncher
import com.lanlatec.app.util.ViewUtils

class AccountSecurityActivity : BaseActivity() {


    private fun handleBackClick(v: View) {
        onBackPressed()
    }

    private fun handleLoginClick(v: View) {
        LoginLauncher.requestLogin(this, true)
    }

    private fun handleCancelClick(v: View) {
        startActivity(Intent(this, UserCancelWarningActivity::class.java))
    }

    override fun getPageId() = StringDecoder.decode(byteArrayOf(), byteArrayOf())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_security)
        val ivBack = findViewById<View>(R.id.iv_back)
        ivBack.setOnClickListener {
            handleBackClick(it)
        }
        ViewUtils.expandTouchArea(ivBack, 10, 5)
        val tvCancelPhoneTitle = findViewById<TextView>(R.id.tv_cancel_phone_title)
        val tvCancelPhone = findViewById<TextView>(R.id.tv_cancel_phone)
        val btGoLogin = findViewById<View>(R.id.bt_go_login)
        btGoLogin.setOnClickListener {
            handleLoginClick(it)
        }
        val btCancelConfirm = findViewById<View>(R.id.bt_cancel_confirm)
        btCancelConfirm.setOnClickListener {
            handleCancelClick(it)
        }
        // Registered with this activity as owner, so the four views are refreshed each time the
        // observed user changes, not only once at creation.
        viewModel.observeUser().observe(this, {
            updatePhoneViews(tvCancelPhoneTitle, tvCancelPhone, btCancelConfirm, btGoLogin, it)
        })
    }

    /**
     * A null user, a null phone and an empty phone all take the else branch, because the safe-call
     * check is true only for a non-null, non-empty value; for example, a user whose phone is ""
     * gets the login button and no cancel button.
     */
    private fun updatePhoneViews(tvCancelPhoneTitle: TextView, tvCancelPhone: TextView, btCancelConfirm: View, btGoLogin: View, userBean: UserModel?) {
        val phone = userBean?.phone
        if (phone?.isNotEmpty() == true) {
            tvCancelPhoneTitle.text = StringDecoder.decode(byteArrayOf(), byteArrayOf())
            ViewUtils.setVisible(tvCancelPhone)
            ViewUtils.setVisible(btCancelConfirm)
            tvCancelPhone.text = phone
            ViewUtils.setGone(btGoLogin)
        } else {
            tvCancelPhoneTitle.text = StringDecoder.decode(byteArrayOf(), byteArrayOf())
            ViewUtils.setGone(tvCancelPhone)
            ViewUtils.setGone(btCancelConfirm)
            ViewUtils.setVisible(btGoLogin)
        }
    }

    companion object {

        private val TAG_KEY = StringDecoder.decode(byteArrayOf(), byteArrayOf())

        fun start(context: Context) {
            val intent = Intent(context, AccountSecurityActivity::class.java)
            ActivityLauncher.startActivity(context, intent)
        }
    }
}
