/*
 * Connects a TTSplashAd to a SplashAdDataImpl and places the splash view into a given container
 * once the app signals the ad is ready. The constructor registers the SDK's download and
 * interaction listeners, which forward to splashAdData when it is set and report clicks and
 * exposures to the monitor listener. buildAdData creates the data object and binds the notify
 * listener. Its onAdPre checks the splash view and container, marks the ad prepared, sends the
 * bidding-success event once and posts the view insertion to the main thread. The exposure is
 * counted once and only after onAdPre, clicks on every call, and onAdTimeOver or onDestroy detach
 * the data object.
 */
package com.renvozo.openad.toutiaolib;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.renvozo.openad.ads.inner.listener.AdDataNotifyListener;
import com.renvozo.openad.ads.splash.SplashAdDataImpl;
import com.renvozo.openad.common.util.LogUtils;
import com.renvozo.openad.common.util.ThreadUtils;
import com.renvozo.openad.data.analyze.OnMonitEventListener;
import report.AdEventReporter;

public class ToutiaoSplashAdAdapter {

    private TTSplashAd splashAd;
    private SplashAdDataImpl splashAdData;
    /**
     * Receives the splash view when onAdPre succeeds; this class does not remove it again.
     */
    private ViewGroup container;
    private OnMonitEventListener monitEventListener;
    /**
     * Set only in onAdPre, and only when the splash view and container both exist; it gates the
     * bidding-success and exposure reports.
     */
    private boolean adPrepared;
    private boolean preReported;
    private boolean exposureReported;

    public ToutiaoSplashAdAdapter(TTSplashAd splashAd, ViewGroup container, OnMonitEventListener monitEventListener) {
        this.splashAd = splashAd;
        this.monitEventListener = monitEventListener;
        this.container = container;
        bindSplashListeners();
    }

    /**
     * Sends the successful pre event at most once, and only after adPrepared is set.
     */
    private void reportAdPre(int vt) {
        if (adPrepared && !preReported) {
            preReported = true;
            AdEventReporter.notifyBiddingResult(splashAd, vt, true);
        }
    }

    private void bindAdDataListener() {
        if (splashAdData != null) {
            splashAdData.setAdDataNotifyListener(new AdDataNotifyListener() {
                @Override
                public void onAdPre(int vt) {
                    // Returning here leaves adPrepared false, so neither the bidding-success event
                    // nor any exposure is ever reported for this ad.
                    if (splashAd == null || splashAd.getSplashView() == null || container == null) {
                        return;
                    }
                    adPrepared = true;
                    reportAdPre(vt);
                    // addView must run on the UI thread, so it is posted. The same conditions are
                    // checked again because the runnable runs later.
                    ThreadUtils.runOnMainUI(new Runnable() {
                        @Override
                        public void run() {
                            if (splashAd == null || splashAd.getSplashView() == null || container == null) {
                                return;
                            }
                            container.addView(splashAd.getSplashView());
                        }
                    });
                }

                // A failed bidding is ignored here; nothing is reported, unlike the infoflow
                // adapter.
                @Override
                public void onBiddingFailed() {

                }

                @Override
                public void onDestroy() {
                    // Dropping the monitor listener stops later click and exposure reports, and
                    // dropping splashAdData stops forwarding. The SDK listeners stay registered
                    // and only log.
                    splashAdData = null;
                    monitEventListener = null;
                }
            });
        }
    }

    private void bindSplashListeners() {
        if (splashAd != null) {
            splashAd.setDownloadListener(new TTAppDownloadListener() {
                @Override
                public void onDownloadActive(long l, long l1, String s, String s1) {
                    if (LogUtils.isEnabled) {
                        LogUtils.d(" [AdNetwork] [toutiao] onDownloadActive .l:" + l + ",l1:" + l1 + ",s:" + (TextUtils.isEmpty(s) ? "null" : s) + ",s1:" + (TextUtils.isEmpty(s1) ? "null" : s1) + "null == splashAdData:" + (splashAdData == null));
                    }
                    if (splashAdData != null) {
                        splashAdData.onDownloadActive(l, l1, s, s1);
                    }
                }

                @Override
                public void onDownloadFailed(long l, long l1, String s, String s1) {
                    if (LogUtils.isEnabled) {
                        LogUtils.d(" [AdNetwork] [toutiao] onDownloadFailed .l:" + l + ",l1:" + l1 + ",s:" + (TextUtils.isEmpty(s) ? "null" : s) + ",s1:" + (TextUtils.isEmpty(s1) ? "null" : s1) + "null == splashAdData:" + (splashAdData == null));
                    }
                    if (splashAdData != null) {
                        splashAdData.onDownloadFailed(l, l1, s, s1);
                    }
                }

                @Override
                public void onDownloadFinished(long l, String s, String s1) {
                    if (LogUtils.isEnabled) {
                        LogUtils.d(" [AdNetwork] [toutiao] onDownloadFinished .l:" + l + ",s:" + (TextUtils.isEmpty(s) ? "null" : s) + ",s1:" + (TextUtils.isEmpty(s1) ? "null" : s1) + "null == splashAdData:" + (splashAdData == null));
                    }
                    if (splashAdData != null) {
                        splashAdData.onDownloadFinished(l, s, s1);
                    }
                }

                @Override
                public void onDownloadPaused(long l, long l1, String s, String s1) {
                    if (LogUtils.isEnabled) {
                        LogUtils.d(" [AdNetwork] [toutiao] onDownloadPaused .l:" + l + ",l1:" + l1 + ",s:" + (TextUtils.isEmpty(s) ? "null" : s) + ",s1:" + (TextUtils.isEmpty(s1) ? "null" : s1) + "null == splashAdData:" + (splashAdData == null));
                    }
                    if (splashAdData != null) {
                        splashAdData.onDownloadPause(l, l1, s, s1);
                    }
                }

                @Override
                public void onIdle() {
                    if (LogUtils.isEnabled) {
                        LogUtils.d(" [AdNetwork] [toutiao] onIdle .null == splashAdData:" + (splashAdData == null));
                    }
                    if (splashAdData != null) {
                        splashAdData.onIdle();
                    }
                }

                @Override
                public void onInstalled(String s, String s1) {
                    if (LogUtils.isEnabled) {
                        LogUtils.d(" [AdNetwork] [toutiao] onInstalled .s:" + (TextUtils.isEmpty(s) ? "null" : s) + ",s1:" + (TextUtils.isEmpty(s1) ? "null" : s1) + "null == splashAdData:" + (splashAdData == null));
                    }
                    if (splashAdData != null) {
                        splashAdData.onInstalled(s, s1);
                    }
                }
            });
            splashAd.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                @Override
                public void onAdClicked(View view, int landingType) {
                    if (LogUtils.isEnabled) {
                        LogUtils.d(" [AdNetwork] [toutiao] onAdClicked .view ==null:" + (view == null ? "null" : view) + ",landingType:" + landingType + ", null  == splashAdData:" + (splashAdData == null));
                    }
                    if (splashAdData != null) {
                        splashAdData.onClick(view);
                    }
                    // The click is reported after forwarding and on every call, even with no data
                    // object attached.
                    reportClick();
                }

                @Override
                public void onAdShow(View view, int type) {
                    if (LogUtils.isEnabled) {
                        LogUtils.d(" [AdNetwork] [toutiao] onAdShow .view ==null:" + (view == null ? "null" : view) + ",landingType:" + type + ", null  == splashAdData:" + (splashAdData == null));
                    }
                    if (splashAdData != null) {
                        splashAdData.onShow(view);
                    }
                    // Counted only if onAdPre already set adPrepared; an earlier show is not
                    // reported later.
                    reportExposure();
                }

                @Override
                public void onAdSkip() {
                    if (LogUtils.isEnabled) {
                        LogUtils.d(" [AdNetwork] [toutiao] onAdSkip . null  == splashAdData:" + (splashAdData == null));
                    }
                    if (splashAdData != null) {
                        splashAdData.onSkip();
                    }
                }

                @Override
                public void onAdTimeOver() {
                    if (LogUtils.isEnabled) {
                        LogUtils.d(" [AdNetwork] [toutiao] onAdTimeOver . null  == splashAdData:" + (splashAdData == null));
                    }
                    if (splashAdData != null) {
                        splashAdData.onAdTimeOver();
                    }
                    // Cleared even when it was already null, so every callback after the time-over
                    // is only logged, and clicks or shows are reported only to the monitor.
                    splashAdData = null;
                }

            });
        }
    }

    // Reports the exposure only once, and only after the ad was prepared
    private void reportExposure() {
        // Null once the data side's onDestroy has run, so nothing is reported after destroy.
        if (monitEventListener == null) {
            return;
        }
        if (adPrepared && !exposureReported) {
            monitEventListener.onRenderExposured("toutiao");
            exposureReported = true;
        }
    }

    private void reportClick() {
        if (monitEventListener == null) {
            return;
        }
        monitEventListener.onClicked("toutiao");
    }

    /**
     * No check on splashAd here; the constructor's listeners and the onAdPre guard already handle
     * a null ad. Each call replaces the data object, while the once flags stay shared.
     */
    public SplashAdDataImpl buildAdData() {
        splashAdData = new SplashAdDataImpl();
        bindAdDataListener();
        return splashAdData;
    }
}
