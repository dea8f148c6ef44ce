/*
 * Connects the Kuaishou ad SDK (KsAdSDK) to the library's IAdn scheduling interface. init
 * configures the SDK inside ThreadUtils.run and passes it privacy settings from an
 * MtCustomController through the inner adapter. load3rdTemplateAd records the caller's callback,
 * priority config and monitor, sets the loading state and picks a KsAdLoader2 method by ad kind.
 * It passes this instance to the loader, so results come back through on3rdSdkSucc or
 * on3rdSdkFail, which forward them only while a load is pending. onSuccess, onFailed, onTimeout
 * and cancel report to the monitor and then call release, so each instance serves one load at a
 * time.
 */
package com.renvozo.openad.kuaishou;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.location.Location;
import android.os.Build;
import android.text.TextUtils;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsCustomController;
import com.kwad.sdk.api.SdkConfig;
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
import com.renvozo.openad.common.util.ThreadUtils;
import com.renvozo.openad.data.MeituAdException;
import com.renvozo.openad.data.MeituAdManager;
import com.renvozo.openad.data.analyze.OnMonitEventListener;
import com.renvozo.openad.data.bean.MtCustomController;
import com.renvozo.openad.data.bean.MtLocation;
import com.renvozo.openad.data.callback.CustomAdListener;
import com.renvozo.openad.kuaishou.template.KsAdLoader2;

import java.util.ArrayList;
import java.util.List;

public class Ks implements IAdn {

    /**
     * Set by load3rdTemplateAd and cleared by release; results reach the scheduler only through
     * it.
     */
    private IAdnCallback mAdnCallback;
    // 1: released, 2: loading, 3: timed out, 4: cancelled
    @ScheduleInfoImpl.ScheduleState
    private       int    mScheduleState;

    @BaseAdResponseBean.AdKind
    private int mAdKind;

    /**
     * Reports the caller's own code and message to the monitor, then releases. The state is set to
     * 4, but release immediately overwrites it with 1; either value causes later SDK results to be
     * dropped.
     */
    @Override
    public void cancel(int code, String errMsg) {
        if (LogUtils.isEnabled) {
            LogUtils.d("[AdNetwork][Ks] cancel." + "code\uff1a" + code + ",msg:" + errMsg);
        }
        mScheduleState = 4;
        if (null != mOnMonitorEventListener) {
            mOnMonitorEventListener.onLoad3rdSdk(code, errMsg, "kuaishou");
        }
        release();
    }

    /**
     * Drops the callback, priority config and monitor and marks the instance released, so a result
     * arriving later is ignored or destroyed and getReportBean returns null.
     */
    private void release() {
        if (LogUtils.isEnabled) {
            LogUtils.d("[AdNetwork][Ks] release.");
        }
        mAdnCallback = null;
        mPriorityConfig = null;
        mOnMonitorEventListener = null;
        mScheduleState = 1;
    }

    /**
     * Priority config of the current load, handed back with its result; null when idle.
     */
    private PriorityConfig         mPriorityConfig;
    /**
     * Monitor of the current load; it receives 200 on success, 300 on failure, 400 on timeout, or
     * the cancel code.
     */
    private OnMonitEventListener   mOnMonitorEventListener;

    /**
     * Returns the current load's monitor, or null once release has run.
     */
    @Override
    public OnMonitEventListener getReportBean() {
        return this.mOnMonitorEventListener;
    }


    /**
     * Returns 0 when params, app id or context is missing. Otherwise it schedules SDK setup and
     * returns 3009000 at once, so the code does not show whether KsAdSDK.init succeeded.
     */
    @Override
    public int init(AdInitParams ksInitParam) {


        if (null == ksInitParam || TextUtils.isEmpty(ksInitParam.getAppid()) || null == ksInitParam.getApplicationContext()) {
            if (LogUtils.isEnabled) {
                LogUtils.d("init failed. AdRequestParams or appid is null");
            }
            return 0;
        }
        // Exceptions inside the task are only logged; no failure reaches the caller.
        ThreadUtils.run(() -> {
            try {
                SdkConfig.Builder builder = new SdkConfig.Builder()
                        .appId(ksInitParam.getAppid())
                        .appName(ksInitParam.getAppName())
                        .debug(LogUtils.isEnabled);

                // The media controller takes precedence; the default one is used only when no
                // media controller exists, and with neither, no custom controller is set.
                MtCustomController mediaController = MeituAdManager.getMediaController();
                if (null != mediaController) {
                    builder.customController(new CustomControllerAdapter(mediaController));
                } else {
                    MtCustomController defaultController = MeituAdManager.getDefaultController();
                    if (null != defaultController) {
                        builder.customController(new CustomControllerAdapter(defaultController));
                    }
                }

                KsAdSDK.init(ksInitParam.getApplicationContext(), builder.build());
            } catch (Exception e) {
                LogUtils.printStackTrace(e);
            }
        });
        return 3009000;
    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean checkPermission(Activity activity) {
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
        if (!PermissionUtils.checkSelfPermission(MeituAdManager.getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION)) {
            lackedPermission.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        if (!PermissionUtils.checkSelfPermission(MeituAdManager.getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION)) {
            lackedPermission.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }

        LogUtils.d("Ks lackedPermission size=" + lackedPermission.size());

        return true;
    }

    @Override
    public void load3rdTemplateAd(AdRequestParams requestParams, IAdnCallback adnCallback) {
        if (LogUtils.isEnabled) {
            LogUtils.d("[AdNetwork][Ks] load adKind :" + (requestParams != null ? requestParams.getAdKind() : null));
        }
        // Stored before validation so that onFailed can deliver the parameter error to this
        // caller.
        mAdnCallback = adnCallback;
        if (requestParams == null || TextUtils.isEmpty(requestParams.getAdPosId()) || null == requestParams.getPriorityConfig()) {

            if (LogUtils.isEnabled) {
                LogUtils.d("[AdNetwork][Ks] priority not usable." + "sdkName: requestParams not right.");
            }
            // Calls onFailed directly, not on3rdSdkFail, because the state is not yet 2 and
            // on3rdSdkFail would drop the error; null is passed as the priority config.
            onFailed(null, new MeituAdException(-2105, " requestParam bean not right."));
            return;
        }

        // Must be set before any loader starts, since loader results arrive through on3rdSdkSucc
        // and on3rdSdkFail, which ignore them unless the state is 2.
        mScheduleState = 2;
        mPriorityConfig = requestParams.getPriorityConfig();
        mOnMonitorEventListener = requestParams.getNormalLinkMonitor();

        mAdKind = requestParams.getAdKind();
        // Kinds 1, 4, 6, 11 and 12 each start a new KsAdLoader2 call; any other kind starts
        // nothing and sends no callback.
        switch (mAdKind) {
            case 1: {
                boolean canLoadSplash = true;
                // The permission check runs only on API 23 and above; on earlier versions the
                // splash loads directly.
                if (Build.VERSION.SDK_INT >= 23) {
                    canLoadSplash = checkPermission(requestParams.getActivity());
                }
                if (LogUtils.isEnabled) {
                    LogUtils.d("[AdNetwork][Ks] loadSplash." + "canLoadSplash: " + canLoadSplash);
                }
                if (canLoadSplash) {
                    new KsAdLoader2().loadSplashScreenAd2(requestParams, this);
                } else {
                    // Goes through on3rdSdkFail, which forwards the error because the state was
                    // just set to 2.
                    on3rdSdkFail(new MeituAdException(-2009, " Ks sdk not granted permission."));
                }
                break;
            }
            case 4: {
                new KsAdLoader2().loadInterstitialAd(requestParams, this);
                break;
            }

            case 6: {
                new KsAdLoader2().loadSplashAd(requestParams, this);
                break;
            }

            case 11: {
                new KsAdLoader2().loadRewardVideoAd(requestParams, this);
                break;

            }
            case 12: {
                new KsAdLoader2().loadDrawAd4(requestParams, this);
                break;
            }
            default:

                break;
        }
    }

    @Override
    public void on3rdSdkFail(MeituAdException error) {
        if (LogUtils.isEnabled) {
            LogUtils.d(" [AdNetwork][Ks] failed. " + "on3rdSdkFail  invoked." + "scheduleState:" + mScheduleState);
        }
        // Failures arriving after a timeout, a cancel or an earlier result are dropped.
        if (mScheduleState == 2) {
            onFailed(mPriorityConfig, error);
        }

    }

    @Override
    public void on3rdSdkSucc(IAdnData data) {
        if (LogUtils.isEnabled) {
            LogUtils.d(" [AdNetwork][Ks] succ. " + "on3rdSdkSuccess  invoked." + "scheduleState:" + mScheduleState);
        }
        // A result that arrives when no load is pending is destroyed rather than delivered, so its
        // resources are not held.
        if (mScheduleState != 2) {
            if (LogUtils.isEnabled) {
                LogUtils.d(" [AdNetwork][Ks] succ. " + "on3rdSdkSuccess  scheduleState not right,will call destroy:" + mScheduleState);
            }
            if (data != null) {
                data.destroy();
            }
        } else {
            onSuccess(mPriorityConfig, data);
        }
    }

    @Override
    public void onFailed(PriorityConfig priorityConfig, MeituAdException error) {
        if (LogUtils.isEnabled) {
            LogUtils.d(" [AdNetwork][Ks] failed. " + "onFailed  invoked." + "(null == mAdnCallback):" + (mAdnCallback == null));
        }
        if (mAdnCallback != null) {
            mAdnCallback.onError(priorityConfig, error);
        }

        if (mOnMonitorEventListener != null) {
            mOnMonitorEventListener.onLoad3rdSdk(300, error == null ? "" : error.getErrorMessage(), "kuaishou");
        }
        release();
    }

    @Override
    public void onSuccess(PriorityConfig priorityConfig, IAdnData adnData) {
        if (LogUtils.isEnabled) {
            LogUtils.d(" [AdNetwork][Ks] succ. " + "onSuccess  invoked." + "(null == mAdnCallback):" + (mAdnCallback == null));
        }
        if (mAdnCallback != null) {
            // Kinds 1, 4, 6, 11 and 12 are all forwarded the same way; any other kind delivers
            // nothing but still reports 200 and releases.
            if (mAdKind == 1 || mAdKind == 4) {
                mAdnCallback.onLoad3rdSucc(priorityConfig, adnData);
            } else if (mAdKind == 6) {
                mAdnCallback.onLoad3rdSucc(priorityConfig, adnData);
            } else if (mAdKind == 11) {
                mAdnCallback.onLoad3rdSucc(priorityConfig, adnData);
            } else if (mAdKind == 12) {
                mAdnCallback.onLoad3rdSucc(priorityConfig, adnData);
            }

            // Success is reported to the monitor only when a callback was present.
            if (mOnMonitorEventListener != null) {
                mOnMonitorEventListener.onLoad3rdSdk(200, "", "kuaishou");
            }
        }
        release();
    }

    @Override
    public void onTimeout() {
        if (LogUtils.isEnabled) {
            LogUtils.d("  [AdNetwork][Ks] priority not usable." + "sdkName: requestParams not right.");
        }
        // Timeout reports 400 and releases, so a result the SDK delivers later finds a state other
        // than 2 and is destroyed.
        mScheduleState = 3;
        if (null != mOnMonitorEventListener) {
            // 3rd sdk loading timeout
            mOnMonitorEventListener.onLoad3rdSdk(400, "timeout", "kuaishou");
        }
        release();
    }

    @Override
    public void loadNativeAd(AdRequestParams params, CustomAdListener listener) {
    }

    /**
     * Bridges the library's MtCustomController to KsCustomController by delegating each permission
     * query and device value to it.
     */
    private class CustomControllerAdapter extends KsCustomController {

        private MtCustomController controller;

        public CustomControllerAdapter(MtCustomController mtCustomController) {
            this.controller = mtCustomController;
        }

        @Override
        public boolean canReadInstalledPackages() {
            return controller.canReadInstalledPackages();
        }

        @Override
        public boolean canReadLocation() {
            return controller.canReadLocation();
        }

        @Override
        public boolean canUseMacAddress() {
            return controller.canUseMacAddress();
        }

        @Override
        public boolean canUseNetworkState() {
            return controller.canUseNetworkState();
        }

        @Override
        public boolean canUseOaid() {
            return controller.canUseOaid();
        }

        @Override
        public boolean canUsePhoneState() {
            return controller.canUsePhoneState();
        }

        @Override
        public boolean canUseStoragePermission() {
            return controller.canUseStoragePermission();
        }

        @Override
        public String getAndroidId() {
            return controller.getAndroidId();
        }

        @Override
        public String getImei() {
            return controller.getImei();
        }

        @Override
        public String[] getImeis() {
            // Wraps the single IMEI in a one-element array, so the SDK sees exactly one entry even
            // when that entry is null.
            return new String[]{
                    controller.getImei()
            };
        }

        @Override
        public List<String> getInstalledPackages() {
            return controller.getInstalledPackages();
        }

        @Override
        public Location getLocation() {
            // Builds the location with an empty provider name; a null MtLocation gives latitude
            // and longitude 0.0 rather than a null location.
            Location location = new Location("");
            MtLocation mtLocation = controller.getLocation();
            location.setLatitude(mtLocation != null ? mtLocation.getLatitude() : 0.0);
            location.setLongitude(mtLocation != null ? mtLocation.getLongitude() : 0.0);
            return location;
        }

        @Override
        public String getMacAddress() {
            return controller.getMacAddress();
        }

        @Override
        public String getOaid() {
            return controller.getOaid();
        }
    }


}
