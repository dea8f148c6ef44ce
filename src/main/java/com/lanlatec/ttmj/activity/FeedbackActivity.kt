package com.lanlatec.ttmj.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.base.BaseActivity
import com.lanlatec.ttmj.launcher.ActivityLauncher

/**
 * Feedback page, opened from the settings page and by the feedback deep link (UrlRouter).
 * Only what the callers need: the screen and its start(context).
 */
class FeedbackActivity : BaseActivity() {

    companion object {
        fun start(context: Context) {
            ActivityLauncher.startActivity(context, Intent(context, FeedbackActivity::class.java))
        }
    }

    override fun getPageId(): String = StringDecoder.decode(byteArrayOf(), byteArrayOf())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }
}
