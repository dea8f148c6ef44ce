/*
 * Exposes the activity's goMakingActivity call as a no-argument function.
 */
package com.lanlatec.ttmj.activity

internal class ReloadAction(private val activity: FaceDetailActivity) : () -> Unit {
    override fun invoke() {
        activity.goMakingActivity()
    }

}
