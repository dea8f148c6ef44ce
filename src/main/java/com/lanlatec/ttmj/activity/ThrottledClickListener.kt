/*
 * Guards the take-photo button against repeated taps with the time stored on the view. It then
 * sends an analytics event and shows the tips dialog, whose callback calls onClickTakePhoto.
 */
package com.lanlatec.ttmj.activity

import android.view.View
import android.widget.Checkable
import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.analytics.MTFPAnalyticsUtil
import com.lanlatec.ttmj.dialog.TakePictureTipsDialog
import com.lanlatec.ttmj.view.clickTime

/**
 * 拍照按钮点击监听，控制重复点击
 */
class ThrottledClickListener(
    private val clickView: View,
    private val clickTime: Long,
    private val activity: TrialActivity,
) : View.OnClickListener {

    override fun onClick(view: View) {
        val now = System.currentTimeMillis()
        // The clickTime constructor parameter is the interval, while clickView.clickTime is the
        // stored stamp. Checkable views skip the interval check.
        if (now - clickView.clickTime > clickTime || clickView is Checkable) {
            clickView.clickTime = now

            MTFPAnalyticsUtil.onEvent(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            TakePictureTipsDialog.show(activity.supportFragmentManager) {
                activity.onClickTakePhoto()
            }
        }
    }
}
