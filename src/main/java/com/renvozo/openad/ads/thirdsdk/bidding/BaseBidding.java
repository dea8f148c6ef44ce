/*
 * Turns a bid's priority list into load tasks and tracks their cancellable futures, while
 * subclasses decide how the tasks run through start, onLoadSuccess and onLoadFailed. load builds
 * the task list once with buildSchedules, keeping only priorities whose serial flag matches this
 * instance, and calls start only when at least one task exists. All tasks from one build share a
 * single BiddingAdnCallback, which sends network errors to onLoadFailed and successful loads to
 * onLoadSuccess. Outcomes leave through taskListener via notifySuccess and notifyFailure, and
 * recordError folds each network's failure into one shared error. cancelAll and clearFutures
 * cancel the stored futures and empty the map.
 */
package com.renvozo.openad.ads.thirdsdk.bidding;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.renvozo.openad.ads.thirdsdk.ThirdSdkInitializer;
import com.renvozo.openad.ads.ThirdSDKManager;
import com.renvozo.openad.ads.thirdsdk.adn.interfaces.IAdnCallback;
import com.renvozo.openad.ads.thirdsdk.adn.interfaces.IAdnData;
import com.renvozo.openad.ads.thirdsdk.bean.AdRequestParams;
import com.renvozo.openad.ads.thirdsdk.bean.BaseAdResponseBean;
import com.renvozo.openad.ads.thirdsdk.bean.PriorityConfig;
import com.renvozo.openad.ads.thirdsdk.schedule.scheduleinfo.ScheduleInfoImpl;
import com.renvozo.openad.common.util.CollectionUtils;
import com.renvozo.openad.common.util.LogUtils;
import com.renvozo.openad.data.MeituAdException;
import com.renvozo.openad.data.SdkContext;
import com.renvozo.openad.data.analyze.NativeReportListener;
import com.renvozo.openad.data.bean.MtAdSlot;
import com.renvozo.openad.data.bean.adn.Initial;
import com.renvozo.openad.data.bean.material.MTSdkBean;
import com.renvozo.openad.data.bean.material.Priority;
import com.renvozo.openad.data.internal.SdkSettings;

import java.util.concurrent.ConcurrentHashMap;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Future;

public abstract class BaseBidding {
    protected static final String TAG = "[BaseBiddingImpl]";
    /**
     * Holds the failure built up by recordError; it stays null until the first failure is
     * recorded.
     */
    protected MeituAdException error;
    /**
     * Decides which priorities this instance takes: buildSchedules skips every entry whose
     * isSerial value differs from this flag.
     */
    protected boolean serial;
    BiddingCallback taskListener;
    NativeReportListener analyzeListener;

    @BaseAdResponseBean.AdKind
    protected int adKind;
    /**
     * Built on the first load and reused by later loads, cancelAll and describeTasks; it is null
     * before that, or after an empty priority list.
     */
    List<ScheduleInfoImpl> scheduleInfos;

    /**
     * Maps caller-chosen string keys to futures; addFuture ignores empty keys and null futures.
     */
    protected Map<String, Future> futures = new ConcurrentHashMap<>();

    public BaseBidding(BiddingCallback taskListener, NativeReportListener analyzeListener, boolean serial) {
        this.taskListener = taskListener;
        this.analyzeListener = analyzeListener;
        this.serial = serial;
    }

    /**
     * 构建任务队列
     * Only priorities whose serial flag matches this bidding are taken.
     *
     * @return 任务队列
     */
    private List<ScheduleInfoImpl> buildSchedules(Activity context, ViewGroup containerView, @BaseAdResponseBean.AdKind int adKind, MTSdkBean bid, MtAdSlot adSlot, int timeout, @BaseAdResponseBean.RenderType int renderType) {
        // A missing or empty priority list reports -2101 to taskListener and returns null, which
        // makes load return false.
        List<Priority> priorities = bid.getPriorityList();
        if (CollectionUtils.isEmpty(priorities)) {
            notifyFailure(new MeituAdException(-2101, "data error."));
            return null;
        }
        // A copy-on-write list lets cancelAll and describeTasks iterate over a snapshot while the
        // list is changed elsewhere.
        List<ScheduleInfoImpl> list = new CopyOnWriteArrayList<>();
        BiddingAdnCallback mtCallback = new BiddingAdnCallback();
        LogUtils.d("[Ad Response] size=" + priorities.size());
        for (int i = 0; i < priorities.size(); i++) {
            Priority p = priorities.get(i);
            if (serial != p.isSerial()) continue;
            String adnClassName = null;
            Initial initial = null;

            // A priority is used only if its name is non-empty and SdkSettings reports that SDK
            // enabled; its ADN class name and Initial (app id and secret) are then looked up by
            // that name.
            if (!TextUtils.isEmpty(p.getName()) && SdkSettings.getInstance(SdkContext.getInstance().getContext()).isThirdSdkEnabled(p.getName())) {
                adnClassName = ThirdSdkInitializer.getInstance().getAdnClassName(p.getName());
                initial = ThirdSDKManager.getInstance().getInitial(p.getName());
            } else {
                LogUtils.d("[Ad Response] ignore");
                continue;
            }

            // If either lookup comes back empty, the entry is dropped without any report.
            if (TextUtils.isEmpty(adnClassName) || initial == null) {
                LogUtils.d("[Ad Response] ignore2");
                continue;
            }
            // A missing position id is the only skip that is reported to analyzeListener, with
            // code 301.
            if (TextUtils.isEmpty(p.getAssocPositionId())) {
                if (analyzeListener != null) {
                    analyzeListener.onLoad3rdSdk(301, "positionid empty.", p.getName());
                }
                continue;
            }

            // The Activity, container, timeout, render type and slot sizes are the same for every
            // request; the position id and app credentials differ per priority.
            AdRequestParams requestParams = new AdRequestParams.Builder().setActivity(context).setTimeOut(timeout).setViewGroup(containerView)
                .setAdPosId(p.getAssocPositionId()).setAdSize(adSlot.getAdSize()).setImageSize(adSlot.getMaterialSize())
                .setAppid(initial.getAppid()).setChannelSeckret(initial.getAppSecret())
                .setAdKind(adKind).setRenderType(renderType).setVideo(adSlot.getVideo()).build();

            requestParams.setNormalLinkMonitor(analyzeListener);

            PriorityConfig adnConfig = new PriorityConfig(p, adnClassName);
            requestParams.setPriorityConfig(adnConfig);
            // The value is priorities.size() - i, using the index in the unfiltered list; with 3
            // priorities the entries get 3, 2 and 1, and a skipped middle entry leaves a gap (3
            // and 1).
            ScheduleInfoImpl info = new ScheduleInfoImpl(adnConfig, priorities.size() - i, requestParams,
                mtCallback, adKind);
            list.add(info);
        }
        // The list can be empty when every priority was filtered out; load then returns false
        // without calling notifyFailure.
        return list;
    }

    /**
     * load calls this only once a non-empty scheduleInfos exists; subclasses start running the
     * tasks here.
     */
    public abstract void start();

    /**
     * A null map is recreated with channelSize as its initial capacity; otherwise any stored
     * futures are cancelled and removed through clearFutures.
     */
    public void resetFutures(int channelSize) {
        if (futures == null) {
            futures = new ConcurrentHashMap<>(channelSize);
        } else if (futures.size() > 0) {
            clearFutures();
        }
    }

    /**
     * Only tasks still reporting isRunning are cancelled, and code and message are passed on to
     * them. A throwable from the loop is printed, so the futures are still cleared afterwards.
     */
    public void cancelAll(int code, String message) {
        try {
            if (scheduleInfos != null) {
                for (ScheduleInfoImpl scheduleInfo : scheduleInfos) {
                    if (scheduleInfo == null) continue;
                    if (scheduleInfo.isRunning()) {
                        scheduleInfo.cancel(code, message);
                    }
                }
            }
        } catch (Throwable tr) {
            tr.printStackTrace();
        }

        clearFutures();
    }

    /**
     * Created once per buildSchedules call and shared by every task of this bidding; it holds no
     * state of its own.
     */
    class BiddingAdnCallback implements IAdnCallback {

        @Override
        public void onError(PriorityConfig config, MeituAdException e) {
            onLoadFailed(config, e);
        }

        @Override
        public void onLoad3rdSucc(PriorityConfig config, IAdnData data) {
            // A success without a config or data is dropped, so neither onLoadSuccess nor
            // onLoadFailed runs for it.
            if (config != null) {
                if (data != null) {
                    onLoadSuccess(config, data);
                }
            }
        }

    }

    protected abstract void onLoadSuccess(PriorityConfig config, IAdnData data);

    protected abstract void onLoadFailed(PriorityConfig config, MeituAdException exception);

    /**
     * Adds one {sdk=..,pos=..,code=..,msg=..} block per failure after ", " to a single -2108
     * exception, under the instance lock so that concurrent failures all end up in the message. A
     * null exception is ignored, and a null config writes unknown_sdk and unknown_pos.
     */
    protected void recordError(PriorityConfig bean, MeituAdException meituAdException) {
        if (meituAdException == null) return;

        synchronized (this) {
            if (error == null) {
                error = new MeituAdException(-2108, "");
            }

            StringBuilder sb = new StringBuilder(error.getErrorMessage());
            sb.append(", {")
                .append("sdk=")
                .append(bean != null ? bean.getSdkName() : "unknown_sdk")
                .append(",pos=")
                .append(bean != null ? bean.getAdPosId() : "unknown_pos")
                .append(",code=")
                .append(meituAdException.getErrorCode())
                .append(",msg=")
                .append(meituAdException.getErrorMessage())
                .append("}");

            error.setErrorMessage(sb.toString());
        }
    }

    protected void notifySuccess(BiddingResult result) {
        if (taskListener != null) taskListener.onSuccess(result);
    }

    protected void notifyFailure(MeituAdException e) {
        if (taskListener != null) taskListener.onFailure(e);
    }

    public void addFuture(String key, Future future) {
        if (!TextUtils.isEmpty(key) && future != null) {
            futures.put(key, future);
        }
    }

    /**
     * Records adKind and builds the task list only on the first call; later calls reuse that list
     * and ignore the new arguments. Returns true after calling start, or false when no task could
     * be built.
     */
    public boolean load(Activity activity, ViewGroup containerView, @BaseAdResponseBean.AdKind int adKind, MTSdkBean bid, MtAdSlot adSlot, int timeout, @BaseAdResponseBean.RenderType int renderType) {
        this.adKind = adKind;
        if (scheduleInfos == null) {
            scheduleInfos = buildSchedules(activity, containerView, adKind, bid, adSlot, timeout, renderType);
        }

        if (scheduleInfos == null || scheduleInfos.isEmpty()) {
            return false;
        }
        start();
        return true;
    }

    /**
     * Returns true when there is nothing to cancel: an empty key, no futures, an unknown key, or a
     * future already done or cancelled.
     */
    public boolean cancelFuture(String key) {
        if (TextUtils.isEmpty(key)) return true;
        if (futures == null || futures.isEmpty()) return true;

        return cancelOne(futures.get(key));
    }

    /**
     * cancel(true) interrupts the thread if the work has started; the result is false when
     * Future.cancel refuses.
     */
    public boolean cancelOne(Future future) {
        if (future == null) return true;
        if (future.isCancelled() || future.isDone()) {
            return true;
        }
        return future.cancel(true);
    }

    /**
     * Cancels each stored future and removes it through the iterator; a throwable stops the loop
     * and is printed, not thrown.
     */
    public void clearFutures() {
        if (futures == null || futures.isEmpty()) return;
        try {
            Set<Map.Entry<String, Future>> entrySet = futures.entrySet();
            Iterator<Map.Entry<String, Future>> iterator = entrySet.iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Future> entry = iterator.next();
                if (entry != null) {
                    cancelOne(entry.getValue());
                }
                iterator.remove();
            }

        } catch (Throwable tr) {
            tr.printStackTrace();
        }
    }

    /**
     * Debug text with one toString line per task, or "Task is Empty".
     */
    protected String describeTasks() {
        if (scheduleInfos == null || scheduleInfos.isEmpty()) {
            return "Task is Empty";
        }

        StringBuilder sb = new StringBuilder();
        for (ScheduleInfoImpl info : scheduleInfos) {
            sb.append(info.toString());
            sb.append("\n");
        }

        return sb.toString();
    }
}
