/*
 * Shows an account-cancellation warning that includes the current user's phone number. The confirm
 * button opens a CommonConfirmDialog built from four decoded strings, and the dialog's cancel
 * listener opens UserCancelConfirmActivity. This activity stays on the back stack; the confirm
 * screen closes it by class once the code is accepted.
 */
package com.lanlatec.ttmj.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.lanlatec.ttmj.R
import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.base.BaseActivity
import com.lanlatec.ttmj.dialog.CommonConfirmDialog
import com.lanlatec.app.util.ViewUtils
import java.lang.ref.WeakReference

class UserCancelWarningActivity : BaseActivity() {
    private val phone by lazy {
        viewModel.getCurrentUser()?.phone
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_cancel_warning)
        findViewById<View>(R.id.iv_back).run {
            setOnClickListener {
                onBackPressed()
            }
            ViewUtils.expandTouchArea(this, 10, 5)
        }
        // With Kotlin string concatenation, a null phone is inserted as the text "null".
        findViewById<TextView>(R.id.tv_cancel_phone).run {
            text = StringDecoder.decode(byteArrayOf(), byteArrayOf()) + phone +
                StringDecoder.decode(byteArrayOf(), byteArrayOf())
        }
        findViewById<View>(R.id.bt_cancel_confirm).run {
            setOnClickListener {
                // A new dialog is built on every tap; only a non-null result from get() is shown.
                val dialog = WeakReference(
                    CommonConfirmDialog.newInstance(
                        StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                        StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                        StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                        StringDecoder.decode(byteArrayOf(), byteArrayOf())
                    )
                ).get()
                dialog?.apply {
                    show(supportFragmentManager, TAG)
                    // Navigation is tied to the dialog's cancel listener, which is set after the
                    // dialog is shown.
                    setCancelListener {
                        navigateToConfirm()
                    }
                }
            }
        }
    }

    override fun getPageId(): String {
        return ""
    }

    /**
     * This activity is not finished here, so it remains on the stack for the confirm screen to
     * close.
     */
    private fun navigateToConfirm() {
        val confirmIntent = Intent(this, UserCancelConfirmActivity::class.java)
        startActivity(confirmIntent)
    }

    companion object {
        private val TAG = StringDecoder.decode(byteArrayOf(), byteArrayOf())
    }
}
