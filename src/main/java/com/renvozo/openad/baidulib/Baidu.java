/*
 * Adapts the Baidu ad SDK to the IAdn interface. init starts SDK setup on a background runnable.
 * load3rdTemplateAd stores the callback, priority config, monitor and ad kind, sets state to 2 and
 * hands the request to a new BaiduAdDispatcher chosen by ad kind. Loaders answer through
 * on3rdSdkSucc or on3rdSdkFail, which forward to onSuccess or onFailed only while state is still
 * 2, so a success arriving after cancel, timeout or an earlier result is destroyed instead of
 * delivered. Every ending path finishes in release4, which clears the per-request fields, so one
 * instance serves one request at a time.
 */
package com.renvozo.openad.baidulib;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;

import com.baidu.mobads.sdk.api.BDAdConfig;
import com.baidu.mobads.sdk.api.BDDialogParams;
import com.renvozo.openad.ads.thirdsdk.adn.interfaces.IAdn;
import com.renvozo.openad.ads.thirdsdk.adn.interfaces.IAdnCallback;
import com.renvozo.openad.ads.thirdsdk.adn.interfaces.IAdnData;
import com.renvozo.openad.ads.thirdsdk.bean.AdInitParams;
import com.renvozo.openad.ads.thirdsdk.bean.AdRequestParams;
import com.renvozo.openad.ads.thirdsdk.bean.BaseAdResponseBean;
import com.renvozo.openad.ads.thirdsdk.bean.PriorityConfig;
import com.renvozo.openad.ads.thirdsdk.schedule.scheduleinfo.ScheduleInfoImpl;
import com.renvozo.openad.baidulib.adapters.BaiduAdDispatcher;
import com.renvozo.openad.common.util.LogUtils;
import com.renvozo.openad.common.util.ThreadUtils;
import com.renvozo.openad.data.MeituAdException;
import com.renvozo.openad.data.analyze.OnMonitEventListener;
import com.renvozo.openad.data.callback.CustomAdListener;

/**
 * * Using this entry, you can use Baidu Ad SDK
 * <p>
 * * 使用此入口获取百度 Ad SDK
 */
public class Baidu implements IAdn {

    /**
     * Request lifecycle value: set to 2 when a load starts, 3 on timeout, 4 on cancel and 1 by
     * release4; only the value 2 lets loader results through.
     */
    private
    @ScheduleInfoImpl.ScheduleState
    int state;
    private IAdnCallback callback;
    private PriorityConfig config;
    private OnMonitEventListener monitorListener;
    private
    @BaseAdResponseBean.AdKind
    int adKind;

    @Override
    public OnMonitEventListener getReportBean() {
        return monitorListener;
    }


    @Override
    public int init(final AdInitParams initParams) {
        // Returns 0 without starting the SDK when params or the app id are missing; otherwise the
        // fixed value below is returned before the background setup has finished.
        if (initParams == null) {
            return 0;
        }

        if (TextUtils.isEmpty(initParams.getAppid())) {
            return 0;
        }
        // SDK setup runs through ThreadUtils so the caller is not held up; an exception is only
        // printed, so a failed setup is never reported to the caller.
        ThreadUtils.run(new Runnable() {
            @Override
            public void run() {
                try {
                    new BDAdConfig.Builder()
                            .setAppName(initParams.getAppName())
                            .setAppsid(initParams.getAppid())
                            .setDialogParams(new BDDialogParams
                                    .Builder()
                                    .setDlDialogType(0)
                                    .setDlDialogAnimStyle(0)
                                    .build())
                            .build(initParams.getApplicationContext())
                            .init();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        return 3009000;
    }


    @Override
    public void load3rdTemplateAd(AdRequestParams params, IAdnCallback adnCallback) {
        LogUtils.d("[AdNetwork][Baidu] load3rdTemplateAd, params=" + params + " ,callback=" + adnCallback);
        // The callback is stored before validation so that onFailed can report an invalid request
        // to this same caller.
        callback = adnCallback;

        // Both invalid-request checks go through onFailed, which still calls release4, so state
        // ends at 1 even though no load started.
        if (params == null || TextUtils.isEmpty(params.getAdPosId())) {
            onFailed(null, new MeituAdException(-2105, " requestParam bean not right."));
            return;
        }
        if (params.getPriorityConfig() == null) {
            onFailed(null, new MeituAdException(-2105, " requestParam bean not right."));
            return;
        }
        // State becomes 2 only after validation passes; from here on a result from the
        // dispatcher's loader is forwarded.
        state = 2;
        config = params.getPriorityConfig();
        monitorListener = params.getNormalLinkMonitor();
        adKind = params.getAdKind();
        // Each supported kind gets a fresh dispatcher that receives this instance, so its loader
        // reports back into on3rdSdkSucc or on3rdSdkFail. An unlisted kind starts nothing, and no
        // callback ever fires for it.
        switch (adKind) {
            case 1: {
                boolean granted = true;
                // The permission check runs only on Android 6.0 (M) and later; on older versions
                // granted stays true and loading goes ahead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    granted = checkPermission(params.getActivity());
                }
                if (granted) {
                    new BaiduAdDispatcher().loadViewGroupAd(params, this);
                } else {
                    on3rdSdkFail(new MeituAdException(-2009, " baidu sdk not granted permission."));
                }
            }
            break;
            case 6: {
                new BaiduAdDispatcher().loadTemplateAd(params, this);
            }
            break;
            case 3: {
                new BaiduAdDispatcher().loadBannerAd(params, this);

            }
            break;
            case 4: {
                new BaiduAdDispatcher().loadNativeAd(params, this);
            }
            break;
            case 10:
                new BaiduAdDispatcher().loadPatchAd2(params, this);
                break;

            case 11:
                new BaiduAdDispatcher().loadSplashAd(params, this);
                break;

            case 12:
                new BaiduAdDispatcher().loadDrawAd2(params, this);
                break;
            default:
                break;
        }
    }

    /**
     * Returns true without looking at the activity, so case 1 always goes on to load.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean checkPermission(Activity activity) {
        return true;
    }


    @Override
    public void loadNativeAd(AdRequestParams params, CustomAdListener listener) {

    }

    @Override
    public void on3rdSdkSucc(IAdnData data) {
        LogUtils.d("[AdNetwork][Baidu] on3rdSdkSuccess");
        // A result that arrives when state is not 2 (after cancel, timeout or an earlier result)
        // is not forwarded; its ad data is destroyed rather than handed on.
        if (state == 2) {
            onSuccess(config, data);
        } else {
            if (data != null) {
                data.destroy();
            }
        }
    }

    @Override
    public void on3rdSdkFail(MeituAdException exception) {
        LogUtils.d("[AdNetwork][Baidu] on3rdSdkFail, exception=" + exception);
        if (state == 2) {
            onFailed(config, exception);
        }
    }

    @Override
    public void onSuccess(PriorityConfig config, IAdnData data) {
        LogUtils.d("[AdNetwork][Baidu] onSuccess, config=" + config + ", kind=" + adKind);
        if (callback != null) {
            // Only the kinds that load3rdTemplateAd dispatches reach onLoad3rdSucc. The monitor
            // still gets code 200 whenever a callback exists, even for other kinds.
            switch (adKind) {
                case 1:
                case 6:
                case 3:
                case 4:
                case 10:
                case 11:
                case 12:
                    LogUtils.d(" [AdNetwork] [" + "baidu" + "]  succ callbacked." + "priorityConfig：" + config.getAdnClasspath());
                    callback.onLoad3rdSucc(config, data);
                default:
                    break;
            }
            if (monitorListener != null) {
                monitorListener.onLoad3rdSdk(200, "", "baidu");
            }
        }
        // Because release4 sets state back to 1, any further result from the same loader is
        // destroyed in on3rdSdkSucc.
        release4();
    }

    @Override
    public void onFailed(PriorityConfig config, MeituAdException exception) {
        LogUtils.d("[AdNetwork][Baidu] onFailed, config=" + config + ", kind=" + adKind);
        if (callback != null) {
            callback.onError(config, exception);
        }

        if (monitorListener != null) {
            // Code 300 marks a failure for the monitor; the message is empty when no exception was
            // given.
            monitorListener.onLoad3rdSdk(300, exception == null ? "" : exception.getErrorMessage(), "baidu");
        }

        release4();
    }

    @Override
    public void cancel(int code, String msg) {
        LogUtils.d("[AdNetwork][Baidu] cancel, code=" + code + ",msg=" + msg);
        // The monitor receives the caller's own code and message. State ends at 1 rather than 4
        // because release4 runs last.
        state = 4;
        if (monitorListener != null) {
            monitorListener.onLoad3rdSdk(code, msg, "baidu");
        }
        release4();
    }

    @Override
    public void onTimeout() {
        LogUtils.d("[AdNetwork][Baidu] onTimeout()");
        // Leaving state 2 makes a load that finishes after the timeout get destroyed in
        // on3rdSdkSucc instead of delivered.
        state = 3;
        if (monitorListener != null) {
            monitorListener.onLoad3rdSdk(400, "timeout", "baidu");
        }
        release4();
    }

    /**
     * Ends the current request by clearing callback, config and monitor; success, failure, cancel
     * and timeout all end here.
     */
    private void release4() {
        LogUtils.d("[AdNetwork][Baidu] release()");
        callback = null;
        config = null;
        monitorListener = null;
        state = 1;
    }
}
