package com.lanlatec.ttmj.view.splash.dialog

/** Told when the splash "eye" (the small floating window) is closed or skipped. */
interface SplashListener {
    fun onSplashClosed()
    fun onSplashSkipped()
}
