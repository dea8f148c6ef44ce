/*
 * Fetches a splash ad through the com.qq.e SplashAD without showing it, then shows it in the
 * request's view group only when the wrapper's onAdPre is called. fetchAd relies on
 * createSplashAd, which checks the params, builds the SplashAdDataImpl with its notify listener
 * and returns the SDK object wired to the inner SplashEventListener. That listener forwards load
 * success, failure, click, presentation and dismissal to the wrapper and the ad network. The outer
 * flags make the bidding and exposure reports fire once each, and only after onAdPre.
 */
package com.renvozo.openad.tencentlib.adapter;

import android.view.ViewGroup;

import com.renvozo.openad.ads.inner.listener.AdDataNotifyListener;
import com.renvozo.openad.ads.splash.SplashAdDataImpl;
import com.renvozo.openad.ads.thirdsdk.adn.interfaces.IAdn;
import com.renvozo.openad.ads.thirdsdk.bean.AdRequestParams;
import com.renvozo.openad.common.util.LogUtils;
import com.renvozo.openad.data.MeituAdException;
import com.renvozo.openad.data.analyze.OnMonitEventListener;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

import report.AdReporter;

public class TencentSplashAdapter extends TencentBaseLoader {

    private static final boolean DEBUG = LogUtils.isEnabled;
    /**
     * Captured at construction; the ad is shown in this view group, and clicks and presentations
     * are reported against it.
     */
    private ViewGroup container;
    private SplashAD splashAd;
    private SplashAdDataImpl adData;
    /**
     * Taken from the ad network at construction; when it is null, exposure and click reports are
     * skipped.
     */
    private OnMonitEventListener reportListener;
    /**
     * Set by the wrapper's onAdPre; both the bidding-win report and the exposure report wait for
     * it.
     */
    private boolean adPrepared;
    private boolean bidReported;
    private boolean exposureReported;

    public TencentSplashAdapter(AdRequestParams adRequestParams, IAdn adNetwork) {
        super(adRequestParams, adNetwork);
        container = adRequestParams == null ? null : adRequestParams.getViewGroup();
        reportListener = adNetwork == null ? null : adNetwork.getReportBean();
    }

    private void reportPreResult(int preResult) {
        if (adPrepared && !bidReported) {
            bidReported = true;
            AdReporter.reportBiddingResult(splashAd, preResult, true);
        }
    }

    private void reportExposure() {
        if (reportListener != null && adPrepared && !exposureReported) {
            reportListener.onRenderExposured("gdt");
            exposureReported = true;
        }
    }

    private void reportClick() {
        if (reportListener != null) {
            reportListener.onClicked("gdt");
        }
    }

    public void fetchAd() {
        // splashAd is assigned only after createSplashAd returns, and the listeners below read
        // this field to report and show.
        splashAd = createSplashAd();
        splashAd.fetchAdOnly();
    }

    public SplashAD createSplashAd() {
        // Returns null when the base params check fails, when there is no view group, or when the
        // timeout is negative; a timeout of 0 passes.
        if (!checkParams()) {
            return null;
        }

        ViewGroup viewGroup = requestParams.getViewGroup();
        if (viewGroup == null || requestParams.getTimeOut() < 0) {
            return null;
        }

        // The wrapper is created only after every check has passed, so a rejected request leaves
        // adData unset.
        adData = new SplashAdDataImpl();
        adData.setAdDataNotifyListener(new AdDataNotifyListener() {

            @Override
            public void onAdPre(int preResult) {
                adPrepared = true;
                reportPreResult(preResult);
                // Showing waits for onAdPre rather than the load callback, so a fetched ad stays
                // hidden until the wrapper approves it.
                if (splashAd != null) {
                    splashAd.showAd(container);
                }
            }

            @Override
            public void onBiddingFailed() {
                AdReporter.reportBiddingResult(splashAd, 0, false);
            }

            @Override
            public void onDestroy() {
            }
        });

        return new SplashAD(requestParams.getActivity(), requestParams.getAdPosId(), new SplashEventListener(), requestParams.getTimeOut());
    }

    private class SplashEventListener implements SplashADListener {
        /**
         * Last remaining time reported by onADTick; it starts at 100, so a dismissal before any
         * tick counts as a skip.
         */
        private long remainingMillis = 100;

        @Override
        public void onADLoaded(long l) {
            if (DEBUG) {
                LogUtils.d("TenSplashAdLoadInteractive", "onADLoaded() called");
            }

            if (adNetwork != null) {
                // The ecpm level is set only while the network is still attached; unlike the
                // failure path, success does not clear adNetwork.
                adData.setECPMLevel(AdReporter.getEcpmLevel(splashAd));
                adNetwork.on3rdSdkSucc(adData);
            }
        }

        @Override
        public void onNoAD(AdError adError) {
            if (DEBUG) {
                LogUtils.d("TenSplashAdLoadInteractive", "onNoAD() called with: adError = " + (adError == null ? "null" : "[" + adError.getErrorCode() + "], adError.msg = " + adError
                        .getErrorMsg()));
            }

            if (adNetwork != null) {
                // Failure always uses -2106 and folds the SDK code and message into the text; for
                // example, code 7 with message m gives "i:7,s:m".
                adNetwork.on3rdSdkFail(new MeituAdException(-2106, adError == null ? "i:null" : "i:" + adError.getErrorCode() + ",s:" + adError.getErrorMsg
                        ()));
            }
            // Clearing the network means that any later failure callback is not reported a second
            // time.
            adNetwork = null;
        }

        @Override
        public void onADClicked() {
            if (DEBUG) {
                LogUtils.d("TenSplashAdLoadInteractive", "onADClicked() called mSplashAdData: " + String.valueOf(adData));
            }

            if (adData != null) {
                adData.onClick(container);
            }

            reportClick();
        }

        @Override
        public void onADTick(long l) {
            if (DEBUG) {
                LogUtils.d("TenSplashAdLoadInteractive", "onADTick() called with: l = [" + l + "]");
            }
            remainingMillis = l;
        }

        @Override
        public void onADDismissed() {
            if (DEBUG) {
                LogUtils.d("TenSplashAdLoadInteractive", "onADDismissed() called mSplashAdData: " + String.valueOf(adData));
            }

            if (adData != null) {
                final long remaining = remainingMillis;
                final SplashAdDataImpl data = adData;
                // With time left, the dismissal counts as a skip, otherwise as time over: after a
                // last tick of 1200 the wrapper gets onSkip, and after a tick of 0 it gets
                // onAdTimeOver.
                if (remaining > 0) {
                    data.onSkip();
                } else {
                    data.onAdTimeOver();
                }
            }
        }

        @Override
        public void onADPresent() {
            if (DEBUG) {
                LogUtils.d("TenSplashAdLoadInteractive", "onADPresent() called mSplashAdData: " + String.valueOf(adData) + ", mAdNetwork: " + adNetwork);
            }
            if (adData != null) {
                adData.onShow(container);
            }
            // The exposure is counted on presentation; onADExposure below only logs.
            reportExposure();
        }

        @Override
        public void onADExposure() {
            if (DEBUG) {
                LogUtils.d("TenSplashAdLoadInteractive", "onADExposure() called");
            }
        }
    }
}
