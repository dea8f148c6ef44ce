/*
 * Connects the Toutiao ad network to the IAdn contract. init starts the SDK once an app id is
 * present. load3rdTemplateAd records the caller's callback, priority and monitor, then passes the
 * request to a new ToutiaoAdnAdapter chosen by ad kind, giving it this object as the IAdn to
 * answer to. Results come back through on3rdSdkSucc or on3rdSdkFail, which act only while
 * scheduleState is 2, the value set when a load starts. Success, failure, cancel and timeout all
 * end in release, which drops the per-request state and resets scheduleState to 1, so any SDK
 * result arriving later is ignored.
 */
package com.renvozo.openad.toutiaolib;

import android.text.TextUtils;

import com.renvozo.openad.ads.thirdsdk.adn.interfaces.IAdn;
import com.renvozo.openad.ads.thirdsdk.adn.interfaces.IAdnCallback;
import com.renvozo.openad.ads.thirdsdk.adn.interfaces.IAdnData;
import com.renvozo.openad.ads.thirdsdk.bean.AdInitParams;
import com.renvozo.openad.ads.thirdsdk.bean.AdRequestParams;
import com.renvozo.openad.ads.thirdsdk.bean.BaseAdResponseBean;
import com.renvozo.openad.ads.thirdsdk.bean.PriorityConfig;
import com.renvozo.openad.ads.thirdsdk.schedule.scheduleinfo.ScheduleInfoImpl;
import com.renvozo.openad.common.util.LogUtils;
import com.renvozo.openad.data.MeituAdException;
import com.renvozo.openad.data.analyze.OnMonitEventListener;
import com.renvozo.openad.data.callback.CustomAdListener;

public class Toutiao implements IAdn {
    /**
     * Caller's callback for one load; set at the start of load3rdTemplateAd and cleared by
     * release.
     */
    private IAdnCallback adnCallback;
    /**
     * Report listener taken from the request; it gets 200 on success, 300 on failure, 400 on
     * timeout or the caller's code on cancel, each tagged "toutiao".
     */
    private OnMonitEventListener monitor;
    /**
     * Kind of the current request; it picks the adapter load method and is checked again in
     * onSuccess.
     */
    @BaseAdResponseBean.AdKind
    private int adKind;
    /**
     * 2 while a load is pending and 1 after release; onTimeout and cancel set 3 and 4 just before
     * release resets it, and only 2 lets SDK results through.
     */
    @ScheduleInfoImpl.ScheduleState
    private int scheduleState;
    private PriorityConfig priority;

    /**
     * Clears per-request references so a late result cannot reach the old callback or monitor;
     * state 1 also makes on3rdSdkSucc and on3rdSdkFail ignore it.
     */
    private void release() {
        if (LogUtils.isEnabled) {
            LogUtils.d("  [AdNetwork] [toutiao]  release.");
        }
        adnCallback = null;
        priority = null;
        monitor = null;
        scheduleState = 1;
    }

    @Override
    public void cancel(int errorCode, String msg) {
        if (LogUtils.isEnabled)
            LogUtils.d("  [AdNetwork] [toutiao]  cancel.code：" + errorCode + ",msg:" + msg + ",scheduleState:" + scheduleState);
        // Leaving state 2 stops results for this request from being forwarded; errorCode and msg
        // go to the monitor unchanged.
        scheduleState = 4;
        if (null != monitor) {
            monitor.onLoad3rdSdk(errorCode, msg, "toutiao");
        }
        release();
    }

    @Override
    public OnMonitEventListener getReportBean() {
        return monitor;
    }

    @Override
    public int init(AdInitParams adInitParams) {
        // With no params or an empty app id, returns 0 without touching the SDK; otherwise it
        // starts the SDK through a new adapter and returns a fixed non-zero value.
        if (adInitParams == null || TextUtils.isEmpty(adInitParams.getAppid())) {
            if (LogUtils.isEnabled) {
                LogUtils.d(" [AdNetwork] [toutiao] init failed. AdRequestParams  or  appid is null.");
            }
            return 0;
        }
        new ToutiaoAdnAdapter().initSdk(adInitParams.getAppid(), adInitParams.getApplicationContext());
        return 3009000;

    }

    @Override
    public void load3rdTemplateAd(AdRequestParams requestParams, IAdnCallback callback) {
        if (LogUtils.isEnabled) {
            LogUtils.d("  [AdNetwork] [toutiao] load3rdTemplateAd .");
        }
        // Stored before validation so that onFailed below can still report the -2105 error to this
        // caller.
        this.adnCallback = callback;

        if (requestParams == null || TextUtils.isEmpty(requestParams.getAdPosId()) || requestParams.getPriorityConfig() == null) {
            if (LogUtils.isEnabled) {
                LogUtils.d("  [AdNetwork] [toutiao]  priority not usable.sdkName: requestParams not right.");
            }
            MeituAdException exception = new MeituAdException(-2105, " requestParam bean not right.");
            onFailed(null, exception);
            return;
        }
        // Set before dispatch, so a result delivered even before the adapter call returns still
        // finds state 2.
        scheduleState = 2;
        priority = requestParams.getPriorityConfig();
        this.monitor = requestParams.getNormalLinkMonitor();
        this.adKind = requestParams.getAdKind();
        // Each kind gets its own new adapter that reports back to this object, e.g. adKind 11 goes
        // to loadRewardVideo; a kind not listed starts no load, so no callback follows.
        switch (adKind) {
            case 1:
                ToutiaoAdnAdapter splashAdnAdapter = new ToutiaoAdnAdapter();
                splashAdnAdapter.loadSplash(requestParams, Toutiao.this);
                break;

            case 6:
                ToutiaoAdnAdapter informationFlowAdnAdapter = new ToutiaoAdnAdapter();
                informationFlowAdnAdapter.loadInfoFlow(requestParams, Toutiao.this);
                break;

            case 12:
                ToutiaoAdnAdapter drawVideoAdnAdapter = new ToutiaoAdnAdapter();
                drawVideoAdnAdapter.loadDrawVideo(requestParams, Toutiao.this);
                break;

            case 3:
                ToutiaoAdnAdapter bannerAdnAdapter = new ToutiaoAdnAdapter();
                bannerAdnAdapter.loadBanner(requestParams, Toutiao.this);
                break;

            case 4:
                ToutiaoAdnAdapter interstitialAdnAdapter = new ToutiaoAdnAdapter();
                interstitialAdnAdapter.loadInterstitial(requestParams, Toutiao.this);
                break;

            case 11:
                ToutiaoAdnAdapter rewardVideoAdnAdapter = new ToutiaoAdnAdapter();
                rewardVideoAdnAdapter.loadRewardVideo(requestParams, Toutiao.this);
                break;
        }
    }

    @Override
    public void loadNativeAd(AdRequestParams requestParams, CustomAdListener customAdListener) {

    }


    @Override
    public void on3rdSdkFail(MeituAdException errorCode) {
        if (LogUtils.isEnabled)
            LogUtils.d(" [AdNetwork] [toutiao]  failed. on3rdSdkFail  invoked.scheduleState:" + scheduleState);
        // Only a pending load may fail; after timeout, cancel or release the error is dropped
        // without telling anyone.
        if (scheduleState == 2) {
            onFailed(priority, errorCode);
        }
    }

    @Override
    public void on3rdSdkSucc(IAdnData adnData) {
        if (LogUtils.isEnabled)
            LogUtils.d(" [AdNetwork] [toutiao]  succ. on3rdSdkSucc  invoked.scheduleState:" + scheduleState);
        if (scheduleState == 2) {
            onSuccess(priority, adnData);
        } else {
            if (LogUtils.isEnabled)
                LogUtils.d(" [AdNetwork] [toutiao]  succ. on3rdSdkSucc  schduleState not right,will call destroy:" + scheduleState);
            if (adnData != null) {
                adnData.destroy();
            }
        }
    }

    @Override
    public void onFailed(PriorityConfig priorityConfig, MeituAdException errorCode) {
        if (LogUtils.isEnabled)
            LogUtils.d(" [AdNetwork] [toutiao] failed. onFailed  invoked.(null == mAdnCallback):" + (adnCallback == null));
        // Reached both from failed validation (priority null) and from on3rdSdkFail; the monitor
        // gets 300 with the exception message, or an empty string when the exception is null.
        if (adnCallback != null) {
            adnCallback.onError(priorityConfig, errorCode);
        }
        if (null != monitor) {
            monitor.onLoad3rdSdk(300, errorCode == null ? "" : errorCode.getErrorMessage(), "toutiao");
        }
        release();
    }

    @Override
    public void onSuccess(PriorityConfig priorityConfig, IAdnData adnData) {
        if (LogUtils.isEnabled)
            LogUtils.d(" [AdNetwork] [toutiao]  succ. onSuccess  invoked.(null == mAdnCallback):" + (adnCallback == null));
        if (adnCallback != null) {
            // Only the six kinds load3rdTemplateAd dispatches are forwarded; the 200 report is
            // skipped as well when no callback is held.
            switch (adKind) {
                case 1:
                case 6:
                case 3:
                case 4:
                case 11:
                case 12:
                    adnCallback.onLoad3rdSucc(priorityConfig, adnData);
                    break;

            }

            if (null != monitor) {
                monitor.onLoad3rdSdk(200, "", "toutiao");
            }


        }
        release();
    }

    @Override
    public void onTimeout() {
        if (LogUtils.isEnabled)
            LogUtils.d("  [AdNetwork] [toutiao]  priority not usable.sdkName: requestParams not right.");
        // The caller's callback is not told of a timeout; only the monitor gets 400 before release
        // blocks later results.
        scheduleState = 3;
        if (null != monitor) {
            monitor.onLoad3rdSdk(400, "timeout", "toutiao");
        }
        release();
    }


}
