/*
 * Runs ad-source schedule entries in batches. fillNextBatch moves up to maxBandWidth entries from
 * the shared pending queue into the current batch and marks the scheduler running. Per-source
 * results then arrive through onAdnSuccess and onAdnFailure, which treat batch order as priority:
 * a success reaches the callback only after every entry ahead of it has stopped running without
 * succeeding. When a result is reported, or every entry has stopped with no success, running is
 * cleared and the ScheduleCallback is told, after which hasNextBatch and fillNextBatch can take
 * the next batch. releaseOtherSuccessful destroys the data of succeeded entries other than the
 * kept one.
 */
package com.renvozo.openad.ads.thirdsdk.schedule;

import com.renvozo.openad.ads.thirdsdk.adn.interfaces.IAdnData;
import com.renvozo.openad.ads.thirdsdk.bean.PriorityConfig;
import com.renvozo.openad.ads.thirdsdk.schedule.scheduleinfo.ScheduleInfoImpl;
import com.renvozo.openad.common.util.CollectionUtils;
import com.renvozo.openad.common.util.LogUtils;
import com.renvozo.openad.data.MeituAdException;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * <p>
 * 并发排期器：按带宽从等待队列中取出一批排期并发执行，根据各广告源的返回结果回调成功或失败。
 */
public class ConcurrentScheduler {

    //当前批次的并发排期
    private ArrayList<ScheduleInfoImpl> concurrentInfos = new ArrayList<>();

    /**
     * Holds the caller's list itself, not a copy, so polling in fillNextBatch and clearing in
     * reset shrink the caller's queue too.
     */
    private LinkedList<ScheduleInfoImpl> pendingQueue;

    /**
     * Set true when a batch is filled. Cleared when a success or all-failed result is reported, on
     * the empty-batch error paths, and by reset.
     */
    private boolean running;

    /**
     * Upper bound per batch. Zero or less makes fillNextBatch take nothing yet still set running
     * when the queue is non-empty.
     */
    private int maxBandWidth;

    /**
     * May be null. Every use is guarded, so without a callback results are only recorded in the
     * entries' states.
     */
    private ScheduleCallback callback;

    /**
     * @param scheduleInfoQueue 待排期广告源队列
     * @param maxConcurrent 每批次最多取出的排期数
     */
    public ConcurrentScheduler(LinkedList<ScheduleInfoImpl> scheduleInfoQueue, int maxConcurrent) {
        pendingQueue = scheduleInfoQueue;
        maxBandWidth = maxConcurrent;
    }

    /**
     * 返回当前批次的并发排期
     */
    public ArrayList<ScheduleInfoImpl> getConcurrentInfos() {
        // Returns the live list, which the next fillNextBatch clears and refills in place.
        return concurrentInfos;
    }

    /**
     * @param succPriorityConfig 返回成功的广告源配置
     * @param adnData 广告源返回成功的data
     */
    public void onAdnSuccess(PriorityConfig succPriorityConfig, IAdnData adnData) {
        // A result with no batch or no config cannot be matched to an entry, so the whole request
        // fails with code -2103.
        if (CollectionUtils.isEmpty(concurrentInfos) || succPriorityConfig == null) {
            if (LogUtils.isEnabled)
                LogUtils.d(" [AdNetwork] concurrentScheduleInfos is empty.so call failure.");

            if (callback != null) {
                callback.onError(new MeituAdException(-2103, "error"));
                running = false;
            }
            return;
        }

        ScheduleInfoImpl scheduleInfo;
        //排在前面的排期都已结束时，才返回成功的结果
        boolean hasResponse = true;
        // Entries are checked in batch order. A success is reported only when no earlier entry is
        // still running or succeeded. Otherwise it is stored as SUCCED, and onAdnFailure reports
        // it once the entries ahead of it stop running, unless one of them succeeded.
        for (int i = 0; i < concurrentInfos.size(); i++) {
            scheduleInfo = concurrentInfos.get(i);
            // Failed or cancelled entries ahead of the match do not block the success. A succeeded
            // one ahead was reported already, so the match is only stored.
            if (!scheduleInfo.isRunning()) {
                if (scheduleInfo.isSucceeded()) {
                    hasResponse = false;
                }
                if (LogUtils.isEnabled)
                    LogUtils.d(" [AdNetwork] schedule is not running state ,so return.adnetworkid:" + scheduleInfo.toString());
            } else if (succPriorityConfig.getAdnClasspath().equals(scheduleInfo.getAdnClasspath())) {
                scheduleInfo.updateState(ScheduleInfoImpl.ScheduleState.SUCCED);
                scheduleInfo.setAdnData(adnData);
                if (LogUtils.isEnabled)
                    LogUtils.d(" [AdNetwork] hadSomeOneSuccBacked .hasHAdnResp:" + hasResponse + ".succScheduleAdnetworkId:" + scheduleInfo.getAdnClasspath());
                // When a running entry ahead blocks the report, the loop goes on, so a later
                // running entry with the same classpath is also marked SUCCED.
                if (hasResponse) {
                    if (LogUtils.isEnabled)
                        LogUtils.d(" [AdNetwork] hadSomeOneSuccBacked .hasHAdnResp returned.");
                    running = false;
                    if (callback != null) {
                        callback.onSuccess(scheduleInfo.getPriorityConfig(), scheduleInfo.getAdnData());
                    }
                    return;
                }
            } else if (scheduleInfo.isRunning()) {
                hasResponse = false;
                if (LogUtils.isEnabled)
                    LogUtils.d(" [AdNetwork] hadSomeOneSuccBacked .running.scheduleInfo:" + scheduleInfo.toString());
            }
        }
    }

    /**
     * @param failPriorityConfig 失败的广告源，承载着对应的路径，需要更新为失败
     * @param meituAdException 返回的错误
     */
    public void onAdnFailure(PriorityConfig failPriorityConfig, MeituAdException meituAdException) {
        // Same -2103 error as in onAdnSuccess for an empty batch or a null config.
        if (CollectionUtils.isEmpty(concurrentInfos) || failPriorityConfig == null) {
            if (LogUtils.isEnabled)
                LogUtils.d(" [AdNetwork] concurrentScheduleInfos is empty.so call failure.");

            if (callback != null) {
                callback.onError(new MeituAdException(-2103, "error"));
            }
            running = false;

            return;
        }

        if (LogUtils.isEnabled)
            LogUtils.d(" [AdNetwork] hadSomeOneFailBacked .concurrentScheduleInfos.size():" + concurrentInfos.size());

        ScheduleInfoImpl scheduleInfo;
        boolean isAllRunNothing = true;
        boolean failedAhead = false;
        // Every entry with the failed classpath is marked FAILED, duplicates included. The first
        // stored success wins only if no running entry comes before it, and it is reported here
        // only if a failed entry comes before it; otherwise it was reported already. Reaching the
        // end with nothing running and no success means the batch is exhausted.
        for (int i = 0; i < concurrentInfos.size(); i++) {
            scheduleInfo = concurrentInfos.get(i);
            if (failPriorityConfig.getAdnClasspath().equals(scheduleInfo.getAdnClasspath())) {
                if (LogUtils.isEnabled)
                    LogUtils.d(" [AdNetwork] hadSomeOneFailBacked .updateState:" + failPriorityConfig.toString());
                //当前定位为失败，即更新为失败状态
                scheduleInfo.updateState(ScheduleInfoImpl.ScheduleState.FAILED);
                failedAhead = true;
                continue;
            }

            // Example: batch A, B, C where B was stored as SUCCED while A ran. A's failure marks A
            // FAILED and sets failedAhead, so B is reported here. If B had been reported directly,
            // a later failure of C returns here without a second callback, because no failed entry
            // comes before B.
            if (scheduleInfo.isSucceeded() && isAllRunNothing) {
                if (callback != null && failedAhead) {
                    running = false;
                    if (LogUtils.isEnabled)
                        LogUtils.d(" [AdNetwork].There is someOne Succ.succScheduleInfo:" + scheduleInfo.toString());
                    callback.onSuccess(scheduleInfo.getPriorityConfig(), scheduleInfo.getAdnData());
                }
                return;
            } else if (scheduleInfo.isRunning()) {
                isAllRunNothing = false;
                if (LogUtils.isEnabled)
                    LogUtils.d(" [AdNetwork] .running.scheduleInfo:" + scheduleInfo.toString());
            }
        }

        // Also reached when no entry matched the failed classpath, provided none is running and
        // none has succeeded.
        if (isAllRunNothing) {
            running = false;
            if (callback != null) {
                callback.onAllFailed();
            }
        }
    }

    //设置排期结果回调
    public void setCallback(ScheduleCallback callback) {
        this.callback = callback;
    }

    //将其他成功的请求全部释放
    public void releaseOtherSuccessful(String adNetworkId) {
        if (concurrentInfos == null || concurrentInfos.size() == 0) {
            return;
        }

        for (ScheduleInfoImpl scheduleInfo : concurrentInfos) {
            // The argument is compared with each entry's classpath. Each succeeded entry with a
            // different classpath has its data destroyed, but its state stays SUCCED.
            if (scheduleInfo != null && scheduleInfo.isSucceeded() && !scheduleInfo.getAdnClasspath().equals(adNetworkId)) {
                if (LogUtils.isEnabled)
                    LogUtils.d(" [AdNetwork] releaseOtherSuccData.adpre ad:" + adNetworkId + ",will destroy scheduleInfo:" + scheduleInfo.toString());

                if (scheduleInfo.getAdnData() != null) {
                    scheduleInfo.getAdnData().destroy();
                }
            }
        }
    }

    //从等待队列中取出下一批排期
    public ArrayList<ScheduleInfoImpl> fillNextBatch() {

        // With an empty queue, the previous batch and the running flag are left as they were and
        // the old list is returned.
        if (hasNextBatch()) {
            // Cleared in place, so lists obtained earlier from getConcurrentInfos now show the new
            // batch.
            concurrentInfos.clear();
            int index = 0;
            // Example: maxBandWidth 3 with 5 queued gives a batch of 3 and leaves 2. The next call
            // takes those 2.
            while (index < maxBandWidth && !pendingQueue.isEmpty()) {
                concurrentInfos.add(pendingQueue.poll());
                index++;
            }
            // Entries are only moved here. This method neither starts nor runs them.
            running = true;
        }

        if (LogUtils.isEnabled)
            LogUtils.d(" hasNextBrand: mMaxBandWith:" + maxBandWidth + ",mSchduleInfoQueue size:" + (pendingQueue != null ? pendingQueue.size() : 0));

        return concurrentInfos;
    }

    //判断等待队列是否有排期
    public boolean hasNextBatch() {
        if (LogUtils.isEnabled)
            LogUtils.d(" hasNextBrand: mSchduleInfoQueue size:" + (pendingQueue != null ? pendingQueue.size() : 0));
        return pendingQueue != null && !pendingQueue.isEmpty();
    }


    public boolean isRunning() {
        return running;
    }

    /**
     * Empties the shared pending queue as well. The dropped entries are neither cancelled nor
     * released.
     */
    public void reset(){
        if (pendingQueue != null){
            pendingQueue.clear();
        }
        if (concurrentInfos != null){
            concurrentInfos.clear();
        }
        running = false;
    }



    /**
     * Invoked synchronously, on the thread that calls onAdnSuccess or onAdnFailure.
     */
    public interface ScheduleCallback {
        //当前批次全部失败
        void onAllFailed();

        //排期列表为空或广告源配置为空
        void onError(MeituAdException adError);

        //广告源返回成功
        void onSuccess(PriorityConfig config, IAdnData adnData);
    }
}
