package com.lanlatec.ttmj.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.base.BaseActivity
import com.lanlatec.ttmj.launcher.ActivityLauncher

/**
 * One-click (GeTui operator) login page, opened by LoginLauncher when the GY pre-login result is valid.
 * The operator sign-in page belongs to the GY SDK, which is not here, so this page goes on to the
 * SMS login (LoginActivity) with the same arguments and hands its result back.
 */
class OneLoginActivity : BaseActivity() {

    companion object {
        private val CAN_GO_BACK_KEY = StringDecoder.decode(byteArrayOf(), byteArrayOf())
        private val FROM_KEY = StringDecoder.decode(byteArrayOf(), byteArrayOf())

        fun launch(
            activity: FragmentActivity,
            canGoBack: Boolean,
            from: String?,
            onResult: ((Boolean) -> Unit)?,
        ) {
            val intent = Intent(activity, OneLoginActivity::class.java).apply {
                putExtra(CAN_GO_BACK_KEY, canGoBack)
                putExtra(FROM_KEY, from)
            }
            ActivityLauncher.startActivity(activity, intent) { code, _ ->
                onResult?.invoke(code == Activity.RESULT_OK)
            }
        }
    }

    override fun getPageId(): String = StringDecoder.decode(byteArrayOf(), byteArrayOf())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) return
        LoginActivity.goLoginActivity(
            this,
            intent.getBooleanExtra(CAN_GO_BACK_KEY, false),
            intent.getStringExtra(FROM_KEY)
        ) { isLogin ->
            setPageResult(if (isLogin) RESULT_OK else RESULT_CANCELED)
            finish()
        }
    }
}
