/*
 * Tries schedules one at a time in list order and reports the first ad that loads. requestNext
 * pops the next non-null schedule, arms a per-request timeout and submits it. A failure or a
 * per-request timeout records the error and moves on to the next schedule, while a success stops
 * every timer and reports at once. An optional total timeout clears the remaining list and fails.
 * Timers fire on the main looper through TimeoutHandler, which uses current to know which schedule
 * to cancel.
 */
package com.renvozo.openad.ads.thirdsdk.bidding;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.renvozo.openad.ads.thirdsdk.adn.interfaces.IAdnData;
import com.renvozo.openad.ads.thirdsdk.bean.PriorityConfig;
import com.renvozo.openad.ads.thirdsdk.schedule.scheduleinfo.ScheduleInfoImpl;
import com.renvozo.openad.common.http.HttpClient;
import com.renvozo.openad.common.util.LogUtils;
import com.renvozo.openad.data.MeituAdException;
import com.renvozo.openad.data.analyze.NativeReportListener;

/**  一个竞价请求逻辑，默认使用同步方式给3sdk竞价 */
public class SerialBidding extends BaseBidding {

    /**   单个请求超时 */
    private int singleTimeout;
    /**   总超时  */
    private int totalTimeout;

    /**  当前正在竞价的schedule  */
    private ScheduleInfoImpl current;
    private  Handler handler;

    public SerialBidding(BiddingCallback callback, NativeReportListener reportListener, int singeTimeout, int totalTimeout){
        super(callback,reportListener, true);
        this.singleTimeout = singeTimeout;
        this.totalTimeout = totalTimeout;
        this.handler = new TimeoutHandler(Looper.getMainLooper());
    }

    private void requestNext() {
        // The last recorded error takes precedence over the generic -2103 failure.
        if (scheduleInfos == null || scheduleInfos.isEmpty()) {
            handler.removeCallbacksAndMessages(null);
            notifyFailure(error != null ? error : new MeituAdException(-2103, "Serial request 3_sdk list is empty"));
            return;
        }
        while (!scheduleInfos.isEmpty()) {
            ScheduleInfoImpl scheduleInfo = scheduleInfos.remove(0);
            if (scheduleInfo == null) {
                continue;
            }
            // Drop the previous request's single timeout before arming a fresh one, so only the
            // schedule being started now can time out.
            handler.removeMessages(TimeoutHandler.MSG_SINGLE_TIMEOUT);
            handler.sendEmptyMessageDelayed(TimeoutHandler.MSG_SINGLE_TIMEOUT, singleTimeout);
            LogUtils.d("[BaseBiddingImpl]开始串行请求="+scheduleInfo);
            scheduleInfo.start();
            // current is the schedule that TimeoutHandler cancels, and whose config it reports,
            // when a timer fires.
            current = scheduleInfo;
            HttpClient.executor.submit(scheduleInfo);
            return;
        }
        // Reached only when every remaining entry was null.
        handler.removeCallbacksAndMessages(null);
        notifyFailure(error != null ? error : new MeituAdException(-2103, "Serial request 3_sdk list is empty"));
    }

    @Override
    public void start() {
        LogUtils.d("[BaseBiddingImpl]串行请求开始, 请求个数="+ (scheduleInfos!=null ? scheduleInfos.size():"null") + ",totalTimeout=" + totalTimeout + ",singleTimeout=" + singleTimeout);

        resetFutures(scheduleInfos==null ? 0 : scheduleInfos.size());

        // A totalTimeout of 0 or less disables the overall limit; each request still gets
        // singleTimeout.
        if(scheduleInfos!=null && scheduleInfos.size() > 0 && totalTimeout > 0){
            handler.sendEmptyMessageDelayed(TimeoutHandler.MSG_TOTAL_TIMEOUT,totalTimeout);
        }

        requestNext();
    }

    @Override
    protected void onLoadSuccess(PriorityConfig config, IAdnData data) {
        if(config!=null && data != null){
            LogUtils.d("[BaseBiddingImpl]串行请求成功="+config);
            // Removing every message stops both timers, so no timeout can fire after the winner is
            // reported.
            handler.removeCallbacksAndMessages(null);
            notifySuccess(new BiddingResult(config,data));
            return;
        }else{
            // Null config or data moves on without recording an error; requestNext re-arms the
            // single timeout for the next schedule.
            requestNext();
        }
    }

    @Override
    protected void onLoadFailed(PriorityConfig priorityConfig, MeituAdException exception) {
        LogUtils.d("[BaseBiddingImpl]串行请求失败, priority=" + priorityConfig+",exception code="+exception.getErrorCode()+",message="+exception.getErrorMessage());
        handler.removeMessages(TimeoutHandler.MSG_SINGLE_TIMEOUT);
        recordError(priorityConfig,exception);
        // With nothing left, fail with the recorded error; otherwise try the next schedule while
        // the total timeout stays armed.
        if(scheduleInfos==null || scheduleInfos.isEmpty()){
            handler.removeCallbacksAndMessages(null);
            notifyFailure(error);
        }else{
            requestNext();
        }
        return;
    }

    private class TimeoutHandler extends  Handler{
        static final int MSG_TOTAL_TIMEOUT = 0x1;
        static final int MSG_SINGLE_TIMEOUT = 0x2;
        public TimeoutHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LogUtils.d("[BaseBiddingImpl]串行请求超时="+current);
            // Either timer cancels the running schedule with code 400 before deciding how to
            // continue.
            if(current != null){
                current.cancel(400,"task time out");
            }
            if(msg.what == MSG_SINGLE_TIMEOUT){
                // A single timeout goes through the normal failure path, so bidding continues with
                // the next schedule if one remains.
                onLoadFailed(current!=null ? current.getPriorityConfig() : null,new MeituAdException(new MeituAdException(-2104,"single timeout")));
            }else if(msg.what == MSG_TOTAL_TIMEOUT){
                if(scheduleInfos!=null) {
                    // Emptying the list keeps any further schedule from being requested after the
                    // total timeout.
                    scheduleInfos.clear();
                }
                // Only the single timeout needs removing, since the total timeout message is the
                // one being handled now.
                handler.removeMessages(MSG_SINGLE_TIMEOUT);
                recordError(current!=null ? current.getPriorityConfig() : null,new MeituAdException(new MeituAdException(-2104,"total timeout")));
                notifyFailure(error);
            }
        }
    }
}
