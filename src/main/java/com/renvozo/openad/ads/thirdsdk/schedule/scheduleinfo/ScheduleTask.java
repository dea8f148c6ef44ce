/*
 * Contract for one schedulable ad-source entry: run performs the request, and the other methods
 * drive or read the state the scheduler orders results by.
 */
package com.renvozo.openad.ads.thirdsdk.schedule.scheduleinfo;

import com.renvozo.openad.ads.thirdsdk.adn.interfaces.IAdnData;

/**
 * <p>
 * 广告源排期任务
 */
public interface ScheduleTask extends Runnable {

    void release();

    void updateState(@ScheduleInfoImpl.ScheduleState int state);

    void cancel(int errorCode, String errorMessage);

    void onTimeout();

    void start();

    void setAdnData(IAdnData adnData);

    boolean isRunning();

    boolean isSucceeded();
}
