/*
 * Runs every queued schedule at once on HttpClient.executor and keeps the highest ecpm seen,
 * finishing when all have answered or a main-thread timer fires. Each started schedule is held in
 * pendingTasks under its adn classpath. onLoadSuccess and onLoadFailed remove it, update the
 * leader or record the error, and then call checkFinished. checkFinished reports at most once,
 * guarded by finished: a BiddingResult with the leader and the runner-up ecpm if any ad arrived,
 * otherwise the base class's error. The timeout cancels whatever is still pending and forces that
 * same check.
 */
package com.renvozo.openad.ads.thirdsdk.bidding;

import android.os.Handler;
import android.os.Looper;

import com.renvozo.openad.ads.inner.listener.IBiddingECPM;
import com.renvozo.openad.ads.inner.listener.SdkNotifyListener;
import com.renvozo.openad.ads.thirdsdk.adn.interfaces.IAdnData;
import com.renvozo.openad.ads.thirdsdk.bean.PriorityConfig;
import com.renvozo.openad.ads.thirdsdk.schedule.scheduleinfo.ScheduleInfoImpl;
import com.renvozo.openad.common.http.HttpClient;
import com.renvozo.openad.common.util.LogUtils;
import com.renvozo.openad.data.MeituAdException;
import com.renvozo.openad.data.analyze.NativeReportListener;

import java.util.concurrent.ConcurrentHashMap;

import java.util.Iterator;
import java.util.Map;

/**
 * 并行竞争，等待所有的的异步的结果后，取最高价
 */
public class ConcurrentBidding extends BaseBidding {
    private static final String TAG2 = "ConcurrentBiddingImpl";

    /**
     * Keyed by adn classpath, so only one pending task per classpath can be tracked; an empty map
     * is the completion condition.
     */
    private ConcurrentHashMap<String, ScheduleInfoImpl> pendingTasks = new ConcurrentHashMap<>();
    /**
     * Main-looper handler used only for the overall timeout, so all of its callbacks can be
     * dropped in one call when bidding ends.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**  当前出价最高的AdnData */
    private IAdnData topData;
    /**  被超过的广告中的最高ecpm  */
    private int maxEcpmLevel;
    /**  当前出价最高的配置 */
    private PriorityConfig topConfig;
    /**
     * Set once the result is delivered. Callbacks arriving after a timeout still pass through
     * updateTopBid but no longer reach taskListener.
     */
    private boolean finished;

    /** 超时时间 */
    private int timeout;

    /**
     * timeout is in milliseconds, as handed to Handler.postDelayed in start.
     */
    public ConcurrentBidding(BiddingCallback listener, NativeReportListener reportListener, int timeout) {
        super(listener, reportListener, false);
        this.timeout = timeout;
    }

    /**
     * Only a strictly higher ecpm replaces the leader, so ties keep the earlier arrival. Every
     * losing bid, the displaced leader or one that never led, is sent onAdPre(8, 0), and its ecpm
     * feeds maxEcpmLevel. Example: arrivals of 50, 80 and 60 give a top of 80 and a maxEcpmLevel
     * of 60.
     */
    private void updateTopBid(PriorityConfig priorityConfig, IAdnData data) {
        IBiddingECPM e = (IBiddingECPM) data;
        if (topData == null || e.getECPMLevel() > ((IBiddingECPM) topData).getECPMLevel()) {
            if (topData != null) {
                ((SdkNotifyListener) topData).onAdPre(8, 0);
                if (((IBiddingECPM) topData).getECPMLevel() > maxEcpmLevel) {
                    maxEcpmLevel = (int) ((IBiddingECPM) topData).getECPMLevel();
                }
            }
            topConfig = priorityConfig;
            topData = data;
        } else {
            ((SdkNotifyListener) data).onAdPre(8, 0);
            if (e.getECPMLevel() > maxEcpmLevel) {
                maxEcpmLevel = (int) e.getECPMLevel();
            }
        }
    }


    /**  并行竞价完成，所有比价的广告返回*/
    private void checkFinished() {
        LogUtils.d(TAG2 + " onConcurrentBiddingFinished, config=" + topConfig + ", mPreAdnData=" + topData+",count="+pendingTasks.size());
        // An empty map means every started schedule has reported back or was cancelled by
        // onTimeout.
        if (pendingTasks.size() < 1 && !finished) {
            finished = true;
            handler.removeCallbacksAndMessages(null); //如果广告都完了，超时消息就不需要执行了
            if (topData != null) {
                taskListener.onSuccess(new BiddingResult(topConfig, topData,maxEcpmLevel));
            } else {
                // No ad arrived, so the failure carries the base class's error field.
                taskListener.onFailure(error);
            }
        }
    }

    private void onTimeout() {
        handler.removeCallbacksAndMessages(null);
        try {
            // The ConcurrentHashMap iterator supports remove, so entries can be cleared while
            // looping without a ConcurrentModificationException.
            Iterator<Map.Entry<String, ScheduleInfoImpl>> itr = pendingTasks.entrySet().iterator();
            while (itr.hasNext()) {
                Map.Entry<String, ScheduleInfoImpl> entry = itr.next();
                if (entry != null) {
                    entry.getValue().cancel(400,"concurrent task time out");
                }
                // Each entry is removed whether or not it was null, leaving the map empty so the
                // checkFinished call below ends the bidding.
                itr.remove();
            }
            checkFinished();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }


    @Override
    public void start() {
        LogUtils.d("[BaseBiddingImpl]ConcurrentBiddingImpl startBiddingImpl,size=" + scheduleInfos.size()+describeTasks()+",timeout="+timeout);

        // The timer is armed before any task is submitted, so its clock covers every request in
        // the batch.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onTimeout();
            }
        }, timeout);

        // A null list counts as empty and goes to the failure branch below.
        int size = scheduleInfos == null ? 0 : scheduleInfos.size();

        resetFutures(size);
        if (size > 0) {
            while (!scheduleInfos.isEmpty()) {
                ScheduleInfoImpl si = scheduleInfos.remove(0);
                if (si == null) {
                    continue;
                }
                String classPath = si.getAdnClasspath();
                if (pendingTasks.containsKey(classPath)) {
                    return;
                }
                // The schedule is registered as pending before it is submitted, so a fast callback
                // finds the entry to remove instead of leaving a stale one behind.
                si.start();
                pendingTasks.put(classPath, si);
                addFuture(classPath, HttpClient.executor.submit(si));
            }

        } else {
            // Cancel the armed timeout first, so onTimeout cannot run after this failure has been
            // reported.
            handler.removeCallbacksAndMessages(null);
            notifyFailure(new MeituAdException(-2103, "Concurrent request 3_sdk list is empty"));
        }
    }

    @Override
    protected void onLoadSuccess(PriorityConfig priorityConfig, IAdnData data) {
        // Example: a valid ad at ecpm 30 drops its classpath from pendingTasks and may become the
        // leader; if it was the last pending task, the result goes out immediately.
        if (priorityConfig != null && data != null) {
            LogUtils.d(TAG2 + " on3SdkCallbackSuccess, config=" + priorityConfig + ", price=" + ((IBiddingECPM) data).getECPMLevel());
            String classPath = priorityConfig.getAdnClasspath();
            pendingTasks.remove(classPath);
            updateTopBid(priorityConfig, data);
            checkFinished();//因为1次请求完成(成功或失败)都会回调到这里，所以这里每次判断是否结束此次广告请求
        } else {
            // A missing config or ad is handled as a failure, so the task still leaves
            // pendingTasks whenever its config is present.
            onLoadFailed(priorityConfig, new MeituAdException(new MeituAdException(-2103,"adData is null")));
        }
    }

    @Override
    protected void onLoadFailed(PriorityConfig priorityConfig, MeituAdException exception) {
        LogUtils.d(TAG2 + " on3SdkCallbackFail, config=" + priorityConfig + ", exception=" + exception);
        // With a null config nothing can be removed, so the bidding then ends only when other
        // tasks or the timeout empty the map.
        if (priorityConfig != null) {
            String classPath = priorityConfig.getAdnClasspath();
            pendingTasks.remove(classPath);
        }
        recordError(priorityConfig, exception);
        checkFinished();//因为1次请求完成(成功或失败)都会回调到这里，所以这里每次判断是否结束此次广告请求
    }

}
