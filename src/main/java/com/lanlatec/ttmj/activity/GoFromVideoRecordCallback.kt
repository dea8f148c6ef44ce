/*
 * Forwards a (code, intent) result to a code-only function, discarding the intent.
 */
package com.lanlatec.ttmj.activity

import android.content.Intent

internal class GoFromVideoRecordCallback(private val method: (Int) -> Unit) :
    (Int, Intent?) -> Unit {
    override fun invoke(code: Int, intent: Intent?): Unit = method(code)
}
