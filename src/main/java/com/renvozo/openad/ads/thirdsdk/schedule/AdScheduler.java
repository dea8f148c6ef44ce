/*
 * Loads one ad by trying third-party ad networks in batches and reporting the first usable result
 * to the caller's listener. dispatch stores the listener, ad kind, bean and reporter, then on a
 * background executor turns the bean's priority list into schedule entries and hands them to a
 * ConcurrentScheduler capped by the bean's max bandwidth. doNextBrand submits each entry of the
 * next batch to the HTTP client executor and arms a main-thread timeout. Network results come back
 * through AdnCallbackImpl into the scheduler, whose callback reports success, moves to the next
 * batch or reports failure. Request state lives in instance fields, so a new dispatch replaces the
 * one before it.
 */
package com.renvozo.openad.ads.thirdsdk.schedule;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.renvozo.openad.ads.ThirdSDKManager;
import com.renvozo.openad.ads.inner.listener.SdkNotifyListener;
import com.renvozo.openad.ads.thirdsdk.ThirdSdkInitializer;
import com.renvozo.openad.ads.thirdsdk.adn.interfaces.IAdnCallback;
import com.renvozo.openad.ads.thirdsdk.adn.interfaces.IAdnData;
import com.renvozo.openad.ads.thirdsdk.bean.AdRequestParams;
import com.renvozo.openad.ads.thirdsdk.bean.BaseAdResponseBean;
import com.renvozo.openad.ads.thirdsdk.bean.PriorityConfig;
import com.renvozo.openad.ads.thirdsdk.schedule.scheduleinfo.ScheduleInfoImpl;
import com.renvozo.openad.common.http.HttpClient;
import com.renvozo.openad.common.util.CollectionUtils;
import com.renvozo.openad.common.util.LogUtils;
import com.renvozo.openad.common.util.ThreadUtils;
import com.renvozo.openad.data.MeituAdException;
import com.renvozo.openad.data.analyze.NativeReportListener;
import com.renvozo.openad.data.bean.MtAdSlot;
import com.renvozo.openad.data.bean.adn.Initial;
import com.renvozo.openad.data.bean.material.MTSdkBean;
import com.renvozo.openad.data.bean.material.Priority;
import com.renvozo.openad.data.SdkContext;
import com.renvozo.openad.data.callback.BannerAdListener;
import com.renvozo.openad.data.callback.InfoFlowAdListener;
import com.renvozo.openad.data.callback.InteractionAdListener;
import com.renvozo.openad.data.callback.RewardVideoAdListener;
import com.renvozo.openad.data.callback.SplashAdListener;
import com.renvozo.openad.data.core.banner.BannerAdData;
import com.renvozo.openad.data.core.infoflow.InfoFlowAdData;
import com.renvozo.openad.ads.interstitial.InterstitialAdData;
import com.renvozo.openad.data.core.reward.RewardVideoAdData;
import com.renvozo.openad.data.core.splash.SplashAdData;
import com.renvozo.openad.data.internal.SdkSettings;
import com.renvozo.openad.data.internal.ThreadPools;

import com.renvozo.openad.data.callback.AdLoadListener;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public class AdScheduler {

    /**
     * Static, so it is shared by every AdScheduler instance; it is created lazily on the main
     * looper, and both cancelTimeout and cancel clear everything posted to it.
     */
    private static Handler mainHandler;
    /**
     * Defaults to 3000 ms and is overwritten only by a positive dispatch timeout; doNextBrand uses
     * it for splash (kind 1) only, while other kinds take sdkBean.getTimeout().
     */
    private int timeoutMillis = 3000;
    private ExecutorService executor;
    /**
     * Holds the latest dispatch runnable so that cancel can interrupt it while it is still pending
     * or running.
     */
    private Future<?> future;
    /**
     * Kind of the current request; the switch in notifySuccess pairs 1 with splash, 3 with banner,
     * 4 with interstitial, 6 with info flow and 11 with reward video listeners.
     */
    private @BaseAdResponseBean.AdKind
    int adKind;
    /**
     * Reporter from the last dispatch; it is attached to every request's params, gets code 301 for
     * a missing position id and gets onAdPre with the winning SDK name.
     */
    private NativeReportListener linkMonitor;
    /**
     * Listener from the last dispatch; every success and failure callback goes to it on the main
     * UI thread.
     */
    private AdLoadListener dispatchListener;


    /**
     * Makes sure an executor is set before the first dispatch, which checks again through
     * resetExecutor.
     */
    public AdScheduler() {
        resetExecutor();
    }

    private static class SingletonHolder {
        public static AdScheduler instance = new AdScheduler();
    }

    /**
     * The first call copies the lazily loaded holder instance into the static field, and later
     * calls return that field; the public constructor can still create separate instances, which
     * share only the static handler.
     */
    public static AdScheduler getInstance() {
        if (instance == null) {
            instance = SingletonHolder.instance;
        }
        return instance;
    }


    /**
     * Volatile because it is replaced on the dispatch thread and read from network callbacks and
     * from the main-thread timeout runnable.
     */
    private volatile ConcurrentScheduler scheduleManager;
    private static AdScheduler instance;
    /**
     * Kept from dispatch so that doNextBrand can read the non-splash timeout on every batch.
     */
    private MTSdkBean sdkBean;

    /**
     * 创建自动调度第三方SDK需要的数据
     *
     * @param activity    Activity
     * @param viewGroup   用于展示的ViewGroup
     * @param timeout     请求超时时间
     * @param adSlot      AdSlot
     * @param adKind      广告类型
     * @param mtSdkBean   广告数据
     * @return 第三方SDK调度数据集合
     */
    private LinkedList<ScheduleInfoImpl> buildScheduleList(final Activity activity, final ViewGroup viewGroup, final @BaseAdResponseBean.AdKind int adKind,
                                                           final MTSdkBean mtSdkBean, final MtAdSlot adSlot, final int timeout) {

        // An empty or null priority list reports -2101 to the listener right away and returns null
        // instead of a list.
        List<Priority> priorityList = mtSdkBean.getPriorityList();
        if (CollectionUtils.isEmpty(priorityList)) {
            if(LogUtils.isEnabled) LogUtils.d(" [AdNetwork] priorityList is empty.");
            notifyFailure(new MeituAdException(-2101,"data error."));
            return null;
        }

        // One callback object is shared by every entry; it forwards to whichever scheduleManager
        // is current when a network answers.
        LinkedList<ScheduleInfoImpl> scheduleInfos = new LinkedList<>();
        AdnCallbackImpl adnCallback = new AdnCallbackImpl();
        for (int i = 0; i < priorityList.size(); i++) {
            Priority priority = priorityList.get(i);
            // An entry is skipped when the priority is null, has no name, or that SDK is turned
            // off in SdkSettings.
            if (priority == null || TextUtils.isEmpty(priority.getName())
                    || !SdkSettings.getInstance(SdkContext.getInstance().getContext()).isThirdSdkEnabled(priority.getName())) {
                if(LogUtils.isEnabled) LogUtils.d("  [AdNetwork] priority not usable. priority is empty or setting not opened:" + (null == priority ? "null" : priority.toString()));
                continue;
            }
            // The SDK also needs a registered adapter class name and init data (app id and
            // secret); if either is missing, the entry is skipped with only a log line.
            String adnClassPath = ThirdSdkInitializer.getInstance().getAdnClassName(priority.getName());
            LogUtils.d("[AdNetwork], classPath="+adnClassPath);
            final Initial initial = ThirdSDKManager.getInstance().getInitial(priority.getName());
            if (TextUtils.isEmpty(adnClassPath) || initial == null) {
                if(LogUtils.isEnabled) LogUtils.d("  [AdNetwork] priority not usable."+"sdkName:" + priority.getName() + ", initial or setting not right.");
                continue;
            }

            // A missing position id is the only skip that is also reported to the link monitor,
            // with code 301 and the SDK name.
            if (TextUtils.isEmpty(priority.getAssocPositionId())) {
                if(LogUtils.isEnabled) LogUtils.d("  [AdNetwork] priority not usable."+"sdkName:" + priority.getName() + ", getAssocPositionId is empty.");
                if(linkMonitor !=null){
                    linkMonitor.onLoad3rdSdk(301,"positionid empty.",priority.getName());
                }
                continue;
            }

            // Each request carries the caller's activity, container and timeout, the slot's ad and
            // material sizes, and the SDK's app id and secret from its init data.
            AdRequestParams adParams = new AdRequestParams.Builder()
                    .setActivity(activity)
                    .setTimeOut(timeout)
                    .setViewGroup(viewGroup)
                    .setAdPosId(priority.getAssocPositionId())
                    .setAdSize(adSlot.getAdSize())
                    .setImageSize(adSlot.getMaterialSize())
                    .setAppid(initial.getAppid())
                    .setChannelSeckret(initial.getAppSecret())
                    .setAdKind(adKind)
                    .build();

            adParams.setNormalLinkMonitor(linkMonitor);

            // The same PriorityConfig goes into both the params and the schedule entry, and its
            // class path later identifies the entry in releaseOtherSuccessful and in tagged
            // submission.
            PriorityConfig priorityConfig = new PriorityConfig(priority, adnClassPath);

            adParams.setPriorityConfig(priorityConfig);


            //将priority数据组装为调度任务


                ScheduleInfoImpl scheduleInfo = new ScheduleInfoImpl(priorityConfig,
                        priorityList.size() - i, adParams, adnCallback,adKind);
                // The entry just built receives priorityList.size() - i, so earlier priorities get
                // larger values: with three priorities, index 0 gets 3 and index 2 gets 1; skipped
                // entries still use up their index, so the values can have gaps.
                scheduleInfos.add(scheduleInfo);

            // For splash the loop stops after the first usable entry, so only one network is ever
            // tried.
            if (adKind == 1 && !scheduleInfos.isEmpty()) {
                if(LogUtils.isEnabled) LogUtils.d("  [AdNetwork] sdkName:" + priority.getName() + ", 开屏，只取第一个.");
                break;
            }
        }
        return scheduleInfos;
    }

    /**
     * Only one timer is pending at a time, because cancelTimeout first removes any earlier one.
     * When the timer fires on the main thread, it cancels running tasks with code 400, delivers
     * any entry that already succeeded, and otherwise runs the next batch or reports -2104.
     */
    private void startTimeout(int ms) {

        if(LogUtils.isEnabled) LogUtils.d(" [AdNetwork] startTimeout invoke. will invoke cancelTimeout before start to reset timeout ");

        cancelTimeout();

        if(mainHandler ==null){
            initHandler();
        }
        if(LogUtils.isEnabled) LogUtils.d(" [AdNetwork] startTimeout invoke."+"mis:" + ms +",adkind:"+adKind);
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(LogUtils.isEnabled) LogUtils.d(" [AdNetwork] startTimeout .time is up ,callCancel:");
                // Cancelling comes first so that slow networks stop; cancelRunningTasks leaves
                // entries that are no longer running untouched, so a finished success can still be
                // chosen.
                cancel(400, "timeout");
                boolean successful = chooseSuccessfulWhenTimeout();
                if (!successful) {
                    if(LogUtils.isEnabled) LogUtils.d(" [AdNetwork] last brand failed.");
                    // With no further batch, the request ends as a failure; otherwise the next
                    // batch starts with a new timer.
                    if (scheduleManager == null || !scheduleManager.hasNextBatch()) {
                        notifyFailure(new MeituAdException(-2104,"NO available ad return."));
                    } else {
                        if (!successful) doNextBrand();
                    }
                }
            }
        }, ms);
        if(LogUtils.isEnabled) LogUtils.d(" [AdNetwork] startTimeout has been invoke."+"mis:" + ms +",adkind:"+adKind);
    }

    /**
     * 恢复线程池
     */
    private void resetExecutor() {
        // Falls back to the shared background pool whenever the current executor is missing,
        // terminated or shut down.
        if (executor == null || executor.isTerminated() || executor.isShutdown()) {
            executor = null;
            executor = ThreadPools.backgroundExecutor;
        }
    }


    private void initHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
            if(LogUtils.isEnabled) LogUtils.d(" [AdNetwork] initHandler.");
        }
    }


    /**
     * Bridge from network adapters to the current scheduler; successes with a null config or null
     * data are dropped, while errors are forwarded as they are.
     */
    class AdnCallbackImpl implements IAdnCallback {
        @Override
        public void onError(PriorityConfig priorityConfig, MeituAdException error) {
            if(LogUtils.isEnabled) LogUtils.d(" [AdNetwork] AdnCallbackImpl invoke."+"(null == mScheduleManager )" + ((scheduleManager == null)) + ",onError():" + priorityConfig.toString() +",exception:"+ (error ==null?"null":error.toString()));
            if (scheduleManager != null) {
                scheduleManager.onAdnFailure(priorityConfig, error);
            }
        }

        @Override
        public void onLoad3rdSucc(PriorityConfig priorityConfig, IAdnData adnData) {
            if ((priorityConfig == null) || adnData == null) {
                return;
            }
            if(LogUtils.isEnabled) LogUtils.d(" [AdNetwork] AdnCallbackImpl invoke."+"(null == mScheduleManager )" + ((scheduleManager == null)) + ".onLoad3rdSucc:" + priorityConfig.toString());
            if (scheduleManager != null) {
                scheduleManager.onAdnSuccess(priorityConfig, adnData);
            }
        }
    }


    /**
     * Starts the next batch. Each entry is submitted to HttpClient.executor tagged with its
     * adapter class path, and then one timeout covers the whole batch. A missing scheduler, no
     * further batch, or an empty filled batch all report -2102.
     */
    private void doNextBrand() {
        if(LogUtils.isEnabled) LogUtils.d(" [AdNetwork] doNextBrand invoke."+"null == mScheduleManager:" + ((scheduleManager == null)));
        //先判断各种可用与否
        if (scheduleManager == null || !scheduleManager.hasNextBatch()) {
            notifyFailure(new MeituAdException(-2102,"get no right ads, has no avaiable adnetwork any more~"));
            return;
        }

        // The handler must exist before startTimeout posts to it, and this may run on the
        // background dispatch thread.
        initHandler();
        if(LogUtils.isEnabled) LogUtils.d(" [AdNetwork] doNextBrand invoke before start.");
        ArrayList<ScheduleInfoImpl> scheduleInfos = scheduleManager.fillNextBatch();

        if (CollectionUtils.isEmpty(scheduleInfos)) {
            notifyFailure(new MeituAdException(-2102,"get no right ads, has no avaiable adnetwork any more~"));
            return;
        }


        for (ScheduleInfoImpl scheduleInfo : scheduleInfos) {
            if (scheduleInfo == null) {
                continue;
            }
            if(LogUtils.isEnabled) LogUtils.d(" [AdNetwork] doNextBrand invoke ."+"adnClasspath:" + scheduleInfo.getAdnClasspath() +",scheduleInfo:"+scheduleInfo.toString());
            scheduleInfo.start();
            HttpClient.executor.submitTagged(scheduleInfo.getAdnClasspath(), scheduleInfo);
        }
        LogUtils.flow(" sdk excuting.");
        int timeoutTime =0;
        // Splash waits timeoutMillis, for example 3000 ms when dispatch got timeout 0; every other
        // kind waits the bean's configured timeout.
        if(adKind == 1){
            timeoutTime = timeoutMillis;
        }else{
            timeoutTime = sdkBean.getTimeout();
        }
        startTimeout(timeoutTime);
    }


    /**
     * Cancels, with the given code and message, only the entries of the current concurrent batch
     * that still report isRunning; finished and null entries are skipped.
     */
    private void cancelRunningTasks(int code, String message) {
        if(LogUtils.isEnabled) LogUtils.d(" [AdNetwork] checkAndCancel3rdSdkTasks invoke.");
        if(scheduleManager ==null){
            return;
        }
        ArrayList<ScheduleInfoImpl> scheduleList = scheduleManager.getConcurrentInfos();
        if (CollectionUtils.isEmpty(scheduleList)) {
            if(LogUtils.isEnabled) LogUtils.d(" [AdNetwork] getCurrentScheduleList is empty.");
            return;
        }
        for (ScheduleInfoImpl scheduleState : scheduleList) {
            if(LogUtils.isEnabled) LogUtils.d(" [AdNetwork] schduleState:isrunning:" + scheduleState.isRunning() + ",adnetworkid:" + scheduleState.getAdnClasspath());
            if (scheduleState == null || !scheduleState.isRunning()) {
                continue;
            }

            scheduleState.cancel(code, message);
        }
    }

    /**
     * 通知成功
     *
     * @param adnData        广告数据
     * @param priorityConfig priority
     */
    private void notifySuccess(final PriorityConfig priorityConfig, final IAdnData adnData) {
        // Stops the timer, tells the link monitor which SDK won (an empty name if the config is
        // null), then delivers the data to the listener on the main UI thread.
        if(LogUtils.isEnabled) LogUtils.d(" [AdNetwork] onAdnAdsSucc invoke."+"priorityConfig:" + ((null == priorityConfig) ? "null" : priorityConfig.toString()));
        LogUtils.flow(" onAdnAdsSucc.");

        cancelTimeout();
        if(null!= linkMonitor){
            linkMonitor.onAdPre(priorityConfig==null?"":priorityConfig.getSdkName());
        }

        // Delivery only happens when the listener and the data both match the ad kind's types; a
        // mismatch or an unknown kind only logs and leaves this false.
        boolean isCallbackSucc = false;
        switch (adKind){
            case 3:
                if(dispatchListener!=null&&dispatchListener instanceof BannerAdListener&&adnData!=null&&adnData instanceof BannerAdData){
                    Runnable run = new Runnable() {
                        @Override
                        public void run() {
                            ((BannerAdListener)dispatchListener).onSuccess((BannerAdData)adnData);
                        }
                    };
                    ThreadUtils.runOnMainUI(run);
                    isCallbackSucc = true;
                }else{
                    isCallbackSucc = false;
                    if(LogUtils.isEnabled) LogUtils.d(" [AdNetwork] onBannerSuccCallbackFailed invoke."+"err:adData or listener class type not match.");
                }

                break;
            case 4:

                if(dispatchListener!=null&&dispatchListener instanceof InteractionAdListener&&adnData!=null&&adnData instanceof InterstitialAdData){
                    Runnable run = new Runnable() {
                        @Override
                        public void run() {
                            ((InteractionAdListener)dispatchListener).onAdLoad((InterstitialAdData)adnData);
                        }
                    };
                    ThreadUtils.runOnMainUI(run);
                    isCallbackSucc = true;
                }else{
                    isCallbackSucc = false;
                    if(LogUtils.isEnabled) LogUtils.d(" [AdNetwork] onBannerSuccCallbackFailed invoke."+"err:adData or listener class type not match.");
                }


                break;
            case 6:
                if(dispatchListener!=null&&dispatchListener instanceof InfoFlowAdListener&&adnData!=null&&adnData instanceof InfoFlowAdData){
                    Runnable run = new Runnable() {
                        @Override
                        public void run() {
                            ((InfoFlowAdListener)dispatchListener).onSuccess((InfoFlowAdData)adnData);
                        }
                    };
                    ThreadUtils.runOnMainUI(run);
                    isCallbackSucc = true;
                }else{
                    isCallbackSucc = false;
                    if(LogUtils.isEnabled) LogUtils.d(" [AdNetwork] onBannerSuccCallbackFailed invoke."+"err:adData or listener class type not match.");
                }
                break;
            case 11:

                if(dispatchListener!=null&&dispatchListener instanceof RewardVideoAdListener&&adnData!=null&&adnData instanceof RewardVideoAdData){
                    Runnable run = new Runnable() {
                        @Override
                        public void run() {
                            ((RewardVideoAdListener)dispatchListener).onAdLoad((RewardVideoAdData)adnData);
                        }
                    };
                    ThreadUtils.runOnMainUI(run);
                    isCallbackSucc = true;
                }else{
                    isCallbackSucc = false;
                    if(LogUtils.isEnabled) LogUtils.d(" [AdNetwork] onBannerSuccCallbackFailed invoke."+"err:adData or listener class type not match.");
                }
                break;
            case 1:
                if(dispatchListener!=null&&dispatchListener instanceof SplashAdListener&&adnData!=null&&adnData instanceof SplashAdData){
                    Runnable run = new Runnable() {
                        @Override
                        public void run() {
                            ((SplashAdListener)dispatchListener).onSuccess((SplashAdData)adnData);
                        }
                    };
                    ThreadUtils.runOnMainUI(run);
                    isCallbackSucc = true;
                }else{
                    isCallbackSucc = false;
                    if(LogUtils.isEnabled) LogUtils.d(" [AdNetwork] onSplashSuccCallbackFailed invoke."+"err:adData or listener class type not match.");
                }
                break;
            default:
                isCallbackSucc = false;
                if(LogUtils.isEnabled) LogUtils.d(" [AdNetwork] onBannerSuccCallbackFailed invoke."+"err:adData or listener class type not match.");
                break;
        }

        if(LogUtils.isEnabled) LogUtils.d(" [AdNetwork] ."+"adnData == null :" +( (adnData == null))+",isCallbackSucc:"+isCallbackSucc);

        // Only data that was actually delivered and that implements SdkNotifyListener gets the
        // onAdPre(7, 0) call.
        if(adnData!=null&&isCallbackSucc){
            if(adnData instanceof SdkNotifyListener){
                if(LogUtils.isEnabled) LogUtils.d(" [AdNetwork] .adPre invokeed :" +( (adnData == null)));
                ((SdkNotifyListener)adnData).onAdPre(7,0);
            }
        }

        // Lets the scheduler free every other succeeded entry, keeping only the winner's adapter
        // class path.
        if (scheduleManager != null) {
            scheduleManager.releaseOtherSuccessful(priorityConfig.getAdnClasspath());
        }

    }

    /**
     * 通知失败
     *
     * @param error 错误
     */
    private void notifyFailure(final MeituAdException error) {
        // Stops the timer, then posts onAdLoadFailed on the main UI thread; if no listener is set,
        // the error is only logged.
        if(LogUtils.isEnabled) LogUtils.d(" [AdNetwork] onFailed invoke."+"err:" + ((error == null) ? "null" : error.toString()));
        cancelTimeout();
        LogUtils.flow("onAdnAdsFailed.."+"err:" + ((error == null) ? "null" : error.toString()));
        if (dispatchListener == null) {
            if(LogUtils.isEnabled) LogUtils.d(" [AdNetwork] onFailed mAdnDispatchListener is null.");
            return;
        }
        Runnable run = new Runnable() {
            @Override
            public void run() {
                dispatchListener.onAdLoadFailed(error);
            }
        };
        ThreadUtils.runOnMainUI(run);
        if(LogUtils.isEnabled) LogUtils.d(" [AdNetwork] onAdLoadFailed called. ");
    }

    /**
     * Clears every callback and message on the shared handler, which removes any pending timeout
     * runnable.
     */
    private void cancelTimeout() {
        if(LogUtils.isEnabled) LogUtils.d(" [AdNetwork] cancelTimeout handler invoke.");
        if(mainHandler!=null){
            mainHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * 取消所有请求，外部传入取消错误码和取消错误信息，方便调试
     *
     * @param error   错误码
     * @param message 错误信息
     */
    public void cancel(int error, String message) {
        // Used with code 400 on timeout, 202 when the scheduler reports a success, and 500 when
        // dispatch replaces an old scheduler. Any Throwable here is printed and not rethrown, so
        // the calling timeout or callback path goes on.
        if(LogUtils.isEnabled) LogUtils.d(" [AdNetwork] cancel invoke.");
        try {
            if(mainHandler !=null){
                mainHandler.removeCallbacksAndMessages(null);
            }
            cancelRunningTasks(error, message);
            if (future != null && !future.isCancelled() && !future.isDone()) {
                future.cancel(true);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * 调用第三方SDK
     *
     * @param activity    必须
     * @param viewGroup   用于展示的ViewGroup
     * @param adKind      广告类型
     * @param timeout     超时时间
     * @param adnDispatchListener 广告结果回调
     */
    public void dispatch(final Activity activity, final ViewGroup viewGroup, final AdLoadListener adnDispatchListener, final @BaseAdResponseBean.AdKind int adKind,
     final MTSdkBean mtSdkBean, final MtAdSlot adSlot,final int timeout,NativeReportListener reporter) {

        // A missing activity, bean or slot reports -2001 on the main thread and leaves all request
        // state unchanged.
        if (activity == null || mtSdkBean == null || adSlot == null) {
            if(LogUtils.isEnabled) LogUtils.d(" [AdNetwork] onFailed invoke.");
            if (adnDispatchListener != null) {
                ThreadUtils.runOnMainUI(new Runnable() {
                    @Override
                    public void run() {
                        adnDispatchListener.onAdLoadFailed(new MeituAdException(-2001,"activity or adslot can not be null."));
                    }
                });
            }
            return;
        }

        // These fields are replaced before the background work starts, so later callbacks go to
        // the newest listener and kind.
        dispatchListener = adnDispatchListener;
        sdkBean = mtSdkBean;
        this.adKind = adKind;
        linkMonitor = reporter;
        // A non-positive timeout keeps the previous timeoutMillis instead of resetting it to the
        // default.
        if(timeout>0){
            timeoutMillis = timeout;
        }

        resetExecutor();

        Runnable run = new Runnable() {
            @Override
            public void run() {
                // An earlier scheduler is cancelled with code 500, reset and dropped before the
                // new one is built, so its entries stop running.
                if(scheduleManager !=null){
                    cancel(500,"cancel from release");
                    scheduleManager.reset();
                    scheduleManager = null;
                }
                //组装priority数据，生成调度数据
                scheduleManager = new ConcurrentScheduler(
                        buildScheduleList(activity, viewGroup, adKind, mtSdkBean, adSlot,timeout),
                        mtSdkBean.getMaxBandWidth());
                //设置调度回调
                scheduleManager.setCallback(new ConcurrentScheduler.ScheduleCallback() {
                    @Override
                    public void onAllFailed() {
                        if(LogUtils.isEnabled) LogUtils.d(" [AdNetwork] nextBrand  invoke.");
                        if (scheduleManager == null || !scheduleManager.hasNextBatch()) {
                            notifyFailure(new MeituAdException(-2104,"NO available ad return."));
                        } else {
                            doNextBrand();
                        }
                    }
                    @Override
                    public void onSuccess(PriorityConfig priorityConfig, IAdnData adnData) {
                        // A result without a config or data is ignored. Otherwise the timer and
                        // the remaining running tasks are cancelled with code 202 before the
                        // winner is delivered.
                        if( priorityConfig==null || adnData == null){
                            return;
                        }
                        cancel(202, "cancel by h priroty succ") ;
                        notifySuccess(priorityConfig, adnData);
                    }
                    @Override
                    public void onError(MeituAdException error) {
                        // Scheduler-level errors go straight to the listener and end the request.
                        if(LogUtils.isEnabled) LogUtils.d(" [AdNetwork] onAdnFailed  invoke.");
                        notifyFailure(error);
                    }
                });
                if(LogUtils.isEnabled) LogUtils.d(" [AdNetwork] dispatch3rdSdkAds  runnable invoke.");
                // The first batch starts on this background thread, right after the callback is
                // set, so no result can arrive before the callback exists.
                doNextBrand();
            }
        };
        // Building the schedule and starting the first batch run off the caller's thread; the
        // future is kept for cancel.
        future = executor.submit(run);
    }

    /**
     * Called by the timeout runnable after running tasks were cancelled. Expects scheduleManager
     * to be set, as it is once dispatch's runnable has run, and returns true after delivering the
     * first succeeded entry, in batch order, through notifySuccess.
     */
    public boolean chooseSuccessfulWhenTimeout() {
        if(LogUtils.isEnabled) LogUtils.d(" [AdNetwork] choseOneSuccWhenTimeout invoke.");
        ArrayList<ScheduleInfoImpl> scheduleInfos = scheduleManager.getConcurrentInfos();
        if (CollectionUtils.isEmpty(scheduleInfos)) {
            if(LogUtils.isEnabled) LogUtils.d(" [AdNetwork] choseOneSuccWhenTimeout is empty.");
            return false;
        }

        for (ScheduleInfoImpl scheduleState : scheduleInfos) {
            if(LogUtils.isEnabled) LogUtils.d(" [AdNetwork] schduleState:isrunning:" + scheduleState.isRunning() + ",isSucc:"+scheduleState.isSucceeded()+",adnetworkid:" + scheduleState.getAdnClasspath());
            if (scheduleState == null) {
                continue;
            }
            //由于是判断超时，所以running可忽略
            if (scheduleState.isSucceeded()) {
                if(LogUtils.isEnabled) LogUtils.d(" [AdNetwork] choseOneSuccWhenTimeout get succ back.");
                notifySuccess(scheduleState.getPriorityConfig(), scheduleState.getAdnData());
                return true;
            }
        }

        return false;
    }


}
