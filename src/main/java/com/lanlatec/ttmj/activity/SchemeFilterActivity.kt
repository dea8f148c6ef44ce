/*
 * Handles an incoming link: it opens HomeActivity when a stored flag or
 * UserDataManager.isWhitePackage allows it, otherwise SplashActivity, then hands the intent's URI
 * to UrlRouter.
 */
package com.lanlatec.ttmj.activity

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.launcher.UrlRouter
import com.lanlatec.ttmj.livedata.UserDataManager
import com.lanlatec.app.util.MmkvStore

class SchemeFilterActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 第一步检查是否可以直接进入首页
        if (MmkvStore.getBoolean(StringDecoder.decode(byteArrayOf(), byteArrayOf())) ||
            UserDataManager.isWhitePackage) {
            // 直接进入home页
            HomeActivity.start(this)
        } else {
            // 进入启动页
            startActivity(Intent(this, SplashActivity::class.java))
        }
        // 第二步处理dl链接
        UrlRouter.handleUri(this, intent.data)
        // Finishing at once removes this activity, so only the screens it started remain.
        finish()
    }
}
