/*
 * Lifecycle contract for one runnable bid request: start it, set its schedule state, query whether
 * it is active or done, and report a timeout error or a winning ad.
 */
package com.renvozo.openad.ads.thirdsdk.bidding;

import com.renvozo.openad.ads.thirdsdk.adn.interfaces.IAdnData;
import com.renvozo.openad.ads.thirdsdk.schedule.scheduleinfo.ScheduleInfoImpl;

public interface BiddingTask extends Runnable{
    /*开始请求*/
    void start();

    /** 设置竞价状态 */
    void setState(@ScheduleInfoImpl.ScheduleState int state);
    /** 超时错误 */
    void onError(int errorCode, String errorMsg);
    /**  是否正在执行 */
    boolean isActive();
    /**  是否完成 */
    boolean isDone();
    /** 竞价成功回调 */
    void onBidSuccess(IAdnData adnData);

}
