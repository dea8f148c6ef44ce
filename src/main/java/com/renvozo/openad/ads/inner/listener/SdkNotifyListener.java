/*
 * Reports a schedule state, typed by ScheduleInfoImpl.ScheduleState, with the id of its SDK.
 */
package com.renvozo.openad.ads.inner.listener;

import com.renvozo.openad.ads.thirdsdk.schedule.scheduleinfo.ScheduleInfoImpl;

/**
 * 对应sdk状态
 */
public interface SdkNotifyListener {
    void onAdPre(@ScheduleInfoImpl.ScheduleState int state, int sdkId);
}
