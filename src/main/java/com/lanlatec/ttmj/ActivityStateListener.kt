package com.lanlatec.ttmj

import android.app.Activity
import com.blankj.utilcode.util.e1_2
import com.huantansheng.easyphotos.ui.EasyPhotosActivity
import com.lanlatec.ttmj.analytics.lanlatec.LanlatecReport
import com.lanlatec.ttmj.analytics.lanlatec.entity.MEReportPageEntity
import com.lanlatec.ttmj.livedata.ActivityKey
import com.lanlatec.app.util.Logger

class ActivityStateListener : e1_2.d_2 {
    companion object {
        private val reportKey: String = StringDecoder.decode(
            byteArrayOf(),
            byteArrayOf()
        )
    }

    override fun a(activity: Activity) {
        when (activity::class.java) {
            EasyPhotosActivity::class.java -> {
                Logger.debug(reportKey, StringDecoder.decode(
                    byteArrayOf(),
                    byteArrayOf()
                ))
                LanlatecReport.reportEvent(StringDecoder.decode(
                    byteArrayOf(),
                    byteArrayOf()
                ), MEReportPageEntity().apply {
                    page_id = StringDecoder.decode(
                        byteArrayOf(),
                        byteArrayOf()
                    )
                    page_from = StringDecoder.decode(
                        byteArrayOf(),
                        byteArrayOf()
                    )
                })
            }

            else -> {
                org.greenrobot.eventbus.c_2.f()
                    .q(ActivityKey(activity, StringDecoder.decode(
                        byteArrayOf(),
                        byteArrayOf()
                    )))
            }
        }
    }

    override fun b(activity: Activity) {
        when (activity::class.java) {
            EasyPhotosActivity::class.java -> {
                Logger.debug(reportKey, StringDecoder.decode(
                    byteArrayOf(),
                    byteArrayOf()
                ))
                LanlatecReport.reportEvent(StringDecoder.decode(
                    byteArrayOf(),
                    byteArrayOf()
                ), MEReportPageEntity().apply {
                    page_id = StringDecoder.decode(
                        byteArrayOf(),
                        byteArrayOf()
                    )
                    page_from = StringDecoder.decode(
                        byteArrayOf(),
                        byteArrayOf()
                    )
                })
            }

            else -> {
                org.greenrobot.eventbus.c_2.f()
                    .q(ActivityKey(activity, StringDecoder.decode(
                        byteArrayOf(),
                        byteArrayOf()
                    )))
            }
        }
    }
}
