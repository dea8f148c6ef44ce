/*
 * Adapts the GDT SDK to the IAdn contract. init starts the SDK. load3rdTemplateAd records the
 * request's callback, priority config, monitor listener and ad kind, then hands the request to a
 * TencentAdLoader with this object as the receiver of on3rdSdkSucc and on3rdSdkFail. scheduleState
 * gates those callbacks: they are forwarded only while it is 2, which the load sets. cancel moves
 * it to 4 and onTimeout moves it to 3, so a late failure is ignored and a late success is
 * destroyed. Each terminal path reports to the monitor listener with the tag "gdt" and then calls
 * reset.
 */
package com.renvozo.openad.tencentlib;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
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
import com.renvozo.openad.common.util.PermissionUtils;
import com.renvozo.openad.data.MeituAdException;
import com.renvozo.openad.data.MeituAdManager;
import com.renvozo.openad.data.analyze.OnMonitEventListener;
import com.renvozo.openad.data.callback.CustomAdListener;
import com.renvozo.openad.tencentlib.adapter.TencentAdLoader;
import com.qq.e.comm.managers.GDTAdSdk;

import java.util.ArrayList;
import java.util.List;

public class Tencent implements IAdn {
    private PriorityConfig priorityConfig;
    private OnMonitEventListener monitEventListener;
    /**
     * The values set here are 2 when a valid load starts, 3 on timeout and 4 on cancel. reset does
     * not change it, so it keeps its last value until the next load, cancel or timeout.
     */
    @ScheduleInfoImpl.ScheduleState
    private int scheduleState;
    /**
     * 本条广告位请求的广告类型
     */
    @BaseAdResponseBean.AdKind
    private int adKind;
    /**
     * Assigned at the start of load3rdTemplateAd, before validation, so that even the -2105
     * parameter failure reaches the caller.
     */
    private IAdnCallback callback;


    /**
     * Runs at the end of every terminal path and drops the per-request references. It puts adKind
     * back to 1 and leaves scheduleState alone.
     */
    private void reset() {
        if (LogUtils.isEnabled)
            LogUtils.d("  [AdNetwork] [tencent]  release.");
        callback = null;
        priorityConfig = null;
        monitEventListener = null;
        adKind = 1;
    }

    /**
     * 检测应用权限
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean checkPermissions(Activity activity) {

        // Collects each listed permission that is not granted. The list is only logged, and the
        // method returns true whatever it holds, so it never blocks a splash load.
        List<String> lackedPermission = new ArrayList<>();
        if (!PermissionUtils.checkSelfPermission(MeituAdManager.getApplicationContext(), Manifest.permission.READ_PHONE_STATE)) {
            lackedPermission.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (!PermissionUtils.checkSelfPermission(MeituAdManager.getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            lackedPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (!PermissionUtils.checkSelfPermission(MeituAdManager.getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
            lackedPermission.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (!PermissionUtils.checkSelfPermission(MeituAdManager.getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION)) {
            lackedPermission.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }

        LogUtils.d("Tencent lackedPermission size=" + lackedPermission.size());

        return true;
    }

    @Override
    public void cancel(int code, String msg) {
        if (LogUtils.isEnabled)
            LogUtils.d("  [AdNetwork] [tencent]  cancel." + "code：" + code + ",msg:" + msg);
        // Moved to 4 before reset. A success that arrives later is then destroyed in on3rdSdkSucc,
        // and a later failure is ignored.
        scheduleState = 4;
        if (monitEventListener != null) {
            // Reports the caller's own code and message, where the other terminal paths use the
            // fixed codes 200, 300 and 400.
            monitEventListener.onLoad3rdSdk(code, msg, "gdt");
        }
        reset();
    }


    @Override
    public OnMonitEventListener getReportBean() {
        return monitEventListener;
    }

    @Override
    public int init(AdInitParams initInfo) {
        // Returns 0 only when the params or the app id are missing. Otherwise it returns 3009000
        // even if GDTAdSdk.init threw, because that exception is only logged.
        if (initInfo != null && !TextUtils.isEmpty(initInfo.getAppid())) {
            try {
                if (LogUtils.isEnabled)
                    LogUtils.d("gdt start init.");
                GDTAdSdk.init(initInfo.getApplicationContext(), initInfo.getAppid());
            } catch (Exception e) {
                e.printStackTrace();
                if (LogUtils.isEnabled)
                    LogUtils.d("gdt fail exception:" + e.getMessage());
            }

        } else {
            if (LogUtils.isEnabled)
                LogUtils.d("init failed. AdRequestParams  or  appid is null.");
            return 0;
        }
        return 3009000;
    }

    @Override
    public void load3rdTemplateAd(AdRequestParams requestParams, IAdnCallback adnCallback) {
        if (LogUtils.isEnabled)
            LogUtils.d("  [AdNetwork] [tencent] load adKind :" + (requestParams == null ? null : requestParams.getAdKind()));
        callback = adnCallback;
        if (requestParams == null || TextUtils.isEmpty(requestParams.getAdPosId()) || null == requestParams.getPriorityConfig() ) {
            if (LogUtils.isEnabled)
                LogUtils.d( "  [AdNetwork] [tencent]  priority not usable.sdkName: requestParams not right.");
            // The priority config is passed as null because it has not been read from the request
            // yet. scheduleState is not set to 2 here.
            onFailed(null, new MeituAdException(-2105, " requestParam bean not right."));
            return;
        }
        // This is the only place that sets state 2, which allows loader results to be forwarded to
        // the callback.
        scheduleState = 2;
        priorityConfig = requestParams.getPriorityConfig();
        monitEventListener = requestParams.getNormalLinkMonitor();
        adKind = requestParams.getAdKind();
        // Case 1 loads a splash, 6 an info flow, 3 a banner, 4 an interstitial, 10 a patch ad and
        // 11 a reward video. Any other kind starts no loader and triggers no callback, while the
        // state stays 2.
        switch (adKind) {
            case 1:
                boolean isCanLoadSplash = true;
                // The permission check runs only from API 23 onward, where permissions are granted
                // at runtime. On older versions isCanLoadSplash stays true.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    isCanLoadSplash = checkPermissions(requestParams.getActivity());
                }
                if (LogUtils.isEnabled)
                    LogUtils.d("  [AdNetwork] [tencent] loadSplash .canLoadSplash: " + isCanLoadSplash);
                if (isCanLoadSplash) {
                    // Passing this routes the loader's results back through on3rdSdkSucc and
                    // on3rdSdkFail, and from there through the scheduleState gate.
                    new TencentAdLoader().loadSplash(requestParams, this);
                } else {
                    on3rdSdkFail(new MeituAdException(-2009, " tencent sdk not granted permission."));
                }
                break;
            case 6:
                new TencentAdLoader().loadInfoFlow2(requestParams, this);
                break;

            case 3:
                new TencentAdLoader().loadBanner2(requestParams, this);
                break;
            case 4:
                new TencentAdLoader().loadInterstitialAd2(requestParams, this);
                break;
            case 10:
                new TencentAdLoader().loadPatchAd3(requestParams, this);
                break;
            case 11:
                new TencentAdLoader().loadRewardVideo(requestParams, this);
                break;
            default:
                break;
        }

    }

    @Override
    public void loadNativeAd(AdRequestParams requestParams, CustomAdListener listener) {

    }

    @Override
    public void on3rdSdkFail(MeituAdException exception) {

        if (LogUtils.isEnabled)
            LogUtils.d(" [AdNetwork] [tencent]  failed." + " on3rdSdkFail  invoked." + "scheduleState:" + scheduleState);
        // When the state is 3 or 4 the failure is only logged, because the request has already
        // ended.
        if (scheduleState == 2) {
            onFailed(priorityConfig, exception);
        }
    }

    @Override
    public void on3rdSdkSucc(IAdnData response) {
        if (LogUtils.isEnabled)
            LogUtils.d(" [AdNetwork] [tencent]  succ." + " on3rdSdkSucc  invoked." + "scheduleState:" + scheduleState);
        // Any other state means the request already timed out or was cancelled. No one will take
        // the ad, so it is destroyed here.
        if (scheduleState == 2) {
            onSuccess(priorityConfig, response);
        } else {
            if (LogUtils.isEnabled)
                LogUtils.d(" [AdNetwork] [tencent]  succ." + " on3rdSdkSucc  schduleState not right,will call destroy:" + scheduleState);
            if (response != null)
                response.destroy();
        }

    }

    @Override
    public void onFailed(PriorityConfig priorityConfig, MeituAdException exception) {
        if (LogUtils.isEnabled)
            LogUtils.d(" [AdNetwork] [tencent]" + " failed." + " onFailed  invoked.(null == mAdnCallback):" + (callback == null));
        // Forwards the error first, then reports 300 to the monitor. The message sent is "" when
        // the exception is null, and reset follows.
        if (null != callback)
            callback.onError(priorityConfig, exception);
        if (monitEventListener != null) {
            monitEventListener.onLoad3rdSdk(300, exception == null ? "" : exception.getErrorMessage(), "gdt");
        }
        reset();
    }

    @Override
    public void onSuccess(PriorityConfig config, IAdnData response) {
        if (LogUtils.isEnabled)
            LogUtils.d(" [AdNetwork] [tencent]  succ." + " onSuccess  invoked.(null == mAdnCallback):" + (callback == null));
        if (null != callback) {
            // This switch lists the same kinds as the load switch; any other kind skips
            // onLoad3rdSucc. The 200 report sits inside the null-callback check, so it is not sent
            // when no callback is set.
            switch (adKind) {
                case 1:
                case 6:
                case 3:
                case 4:
                case 10:
                case 11:
                    callback.onLoad3rdSucc(config, response);
                    break;
                default:
                    break;
            }

            if (monitEventListener != null) {
                monitEventListener.onLoad3rdSdk(200, "", "gdt");
            }

        }
        reset();
    }


    @Override
    public void onTimeout() {
        if (LogUtils.isEnabled)
            LogUtils.d( "  [AdNetwork] [tencent]  priority not usable.sdkName: requestParams not right.");
        // Set to 3 so that a result arriving after the timeout is ignored, or destroyed if it is a
        // success. The monitor then gets code 400 with the message "timeout".
        scheduleState = 3;
        if (monitEventListener != null) {
            monitEventListener.onLoad3rdSdk(400, "timeout", "gdt");
        }
        reset();

    }


}
