/*
 * Wraps one loaded express banner ad and connects its SDK callbacks to a BannerAdDataImpl wrapper
 * and to a monitoring listener. The constructor attaches the interaction and download listeners at
 * once, but most of them forward only after createBannerAdData has built the wrapper and attached
 * its notify listener. The wrapper drives the ad: onAdPre triggers the SDK render and a one-time
 * bidding-success report, and onDestroy destroys the ad and drops the wrapper so that later SDK
 * events are ignored. Exposure is reported at most once and only after onAdPre, clicks are
 * reported on every click, and the dislike callback is attached each time the ad is shown.
 */
package com.renvozo.openad.toutiaolib;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.renvozo.openad.ads.banner.BannerAdDataImpl;
import com.renvozo.openad.ads.inner.listener.BannerAdDataNotifyListener;
import com.renvozo.openad.common.util.LogUtils;
import com.renvozo.openad.data.analyze.OnMonitEventListener;
import report.AdEventReporter;

import java.lang.ref.WeakReference;

public class BannerAdHolder {

    /**
     * Null until createBannerAdData runs and set back to null by the wrapper's onDestroy; every
     * SDK callback checks it, so events that arrive outside that window are not forwarded.
     */
    private BannerAdDataImpl bannerAdData;
    private TTNativeExpressAd expressAd;
    private OnMonitEventListener reportListener;
    /**
     * Held weakly so the holder does not keep the Activity alive; the dislike callback can only be
     * attached while the Activity is still reachable.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Set by the wrapper's onAdPre; both the bidding-success report and the exposure report wait
     * for it.
     */
    private boolean preDisplayed;
    /**
     * preReported and exposureReported are never reset, so each of their reports fires at most
     * once per holder, even when createBannerAdData is called again.
     */
    private boolean preReported;
    private boolean exposureReported;

    public BannerAdHolder(TTNativeExpressAd expressAd, OnMonitEventListener listener, WeakReference<Activity> activityRef) {
        this.expressAd = expressAd;
        this.reportListener = listener;
        this.activityRef = activityRef;
        // Bound here rather than in createBannerAdData, so a click that arrives before the wrapper
        // exists still reaches reportClick.
        bindExpressListener();
    }

    /**
     * Sends the success bidding result only on the first call after onAdPre; later calls do
     * nothing.
     */
    private void reportAdPre(int interfaceType) {
        if (preDisplayed && !preReported) {
            preReported = true;
            AdEventReporter.notifyBiddingResult(expressAd, interfaceType, true);
        }
    }

    /**
     * Lets the wrapper control the SDK ad; without a wrapper there is nothing to bind, so the call
     * is skipped.
     */
    private void bindBannerListener() {
        if (bannerAdData != null) {
            bannerAdData.setAdDataNotifyListener(new BannerAdDataNotifyListener() {
                @Override
                public void onBiddingFailed() {
                    // The failure report always passes 0 as the interface type, because this
                    // callback receives none.
                    AdEventReporter.notifyBiddingResult(expressAd, 0, false);
                }

                @Override
                public void onAdPre(int interfaceType) {
                    // Must be set before reportAdPre, which checks it; it also opens the gate that
                    // reportExposure checks.
                    preDisplayed = true;
                    if (null != expressAd) {
                        // Rendering is started only here; when it succeeds, onRenderSuccess passes
                        // the rendered view to the wrapper's onAdShow.
                        expressAd.render();
                        // The report sits inside the null check, so when expressAd is null the
                        // flag is set but no bidding result is sent.
                        reportAdPre(interfaceType);
                    }
                }

                @Override
                public void render(View parent) {
                }

                @Override
                public void onDestroy() {
                    if (null != expressAd) {
                        expressAd.destroy();
                    }
                    // Dropping the wrapper turns every later SDK callback into logging only.
                    bannerAdData = null;
                }
            });
        }

    }

    /**
     * The first onAdShow after onAdPre reports exposure; an onAdShow that arrives before onAdPre
     * is not reported, and it is not reported later either.
     */
    private void reportExposure() {
        if (reportListener != null && preDisplayed && !exposureReported) {
            reportListener.onRenderExposured("toutiao");
            exposureReported = true;
        }
    }

    /**
     * There is no de-duplication, so every click that the SDK delivers is reported.
     */
    private void reportClick() {
        if (reportListener != null) {
            reportListener.onClicked("toutiao");
        }
    }

    private void bindExpressListener() {
        if (expressAd != null) {
            expressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                @Override
                public void onAdClicked(View view, int type) {
                    if (LogUtils.isEnabled) {
                        LogUtils.d(" [AdNetwork] [toutiao] onAdClicked .null == bannerAdData:" + (bannerAdData == null));
                    }
                    // The click is reported before the wrapper check, so the monitor counts clicks
                    // even when no wrapper exists.
                    reportClick();
                    if (bannerAdData != null) {
                        bannerAdData.onAdClick(view);
                    }
                }

                @Override
                public void onAdShow(View view, int type) {
                    // Attaching the dislike callback on each show picks up whichever Activity the
                    // weak reference still holds at that moment.
                    bindDislikeCallback();
                    // The monitor's exposure follows the SDK's onAdShow, while the wrapper's
                    // onAdShow is driven from onRenderSuccess.
                    reportExposure();
                }

                @Override
                public void onRenderFail(View view, String s, int i) {
                    // A failed render is only logged, and the wrapper is not told about it.
                    if (LogUtils.isEnabled) {
                        LogUtils.d(" [AdNetwork] [toutiao] onRenderFail ." + "view = [" + view + "], s = [" + s + "], i = [" + i + "]");
                    }
                }

                @Override
                public void onRenderSuccess(View view, float v, float v1) {
                    LogUtils.d("onRenderSuccess() called");
                    if (LogUtils.isEnabled) {
                        LogUtils.d(" [AdNetwork] [toutiao] onRenderSuccess ." + "view = [" + view + "], v = [" + v + "], v1 = [" + v1 + "]");
                    }
                    if (bannerAdData != null) {
                        // The wrapper treats a successful render as its show event and receives
                        // the rendered view.
                        bannerAdData.onAdShow(view);
                    }
                }
            });
            // Each download state is passed on to the wrapper with the same arguments; the SDK's
            // paused state maps to onDownloadPause.
            expressAd.setDownloadListener(new TTAppDownloadListener() {

                @Override
                public void onIdle() {
                    if (LogUtils.isEnabled) {
                        LogUtils.d(" [AdNetwork] [toutiao] onIdle ." + "null == bannerAdData:" + (bannerAdData == null));
                    }
                    if (bannerAdData != null) {
                        bannerAdData.onIdle();
                    }
                }

                @Override
                public void onDownloadActive(long l, long l1, String s, String s1) {
                    if (LogUtils.isEnabled) {
                        // An empty or null string is logged as "null", so the log line can be
                        // built from any input.
                        LogUtils.d(" [AdNetwork] [toutiao] onDownloadActive .l:" + l + ",l1:" + l1 + ",s:" + (TextUtils.isEmpty(s) ? "null" : s) + ",s1:" + (TextUtils.isEmpty(s1) ? "null" : s1) + "null == bannerAdData:" + (bannerAdData == null));
                    }
                    if (bannerAdData != null) {
                        bannerAdData.onDownloadActive(l, l1, s, s1);
                    }
                }

                @Override
                public void onDownloadPaused(long l, long l1, String s, String s1) {
                    if (LogUtils.isEnabled) {
                        LogUtils.d(" [AdNetwork] [toutiao] onDownloadPaused .l:" + l + ",l1:" + l1 + ",s:" + (TextUtils.isEmpty(s) ? "null" : s) + ",s1:" + (TextUtils.isEmpty(s1) ? "null" : s1) + "null == bannerAdData:" + (bannerAdData == null));
                    }
                    if (bannerAdData != null) {
                        bannerAdData.onDownloadPause(l, l1, s, s1);
                    }
                }

                @Override
                public void onDownloadFailed(long l, long l1, String s, String s1) {
                    if (LogUtils.isEnabled) {
                        LogUtils.d(" [AdNetwork] [toutiao] onDownloadFailed .l:" + l + ",l1:" + l1 + ",s:" + (TextUtils.isEmpty(s) ? "null" : s) + ",s1:" + (TextUtils.isEmpty(s1) ? "null" : s1) + "null == bannerAdData:" + (bannerAdData == null));
                    }
                    if (bannerAdData != null) {
                        bannerAdData.onDownloadFailed(l, l1, s, s1);
                    }
                }

                @Override
                public void onDownloadFinished(long l, String s, String s1) {
                    if (LogUtils.isEnabled) {
                        LogUtils.d(" [AdNetwork] [toutiao] onDownloadFinished .l:" + l + ",s:" + (TextUtils.isEmpty(s) ? "null" : s) + ",s1:" + (TextUtils.isEmpty(s1) ? "null" : s1) + "null == bannerAdData:" + (bannerAdData == null));
                    }
                    if (bannerAdData != null) {
                        bannerAdData.onDownloadFinished(l, s, s1);
                    }
                }

                @Override
                public void onInstalled(String s, String s1) {
                    if (LogUtils.isEnabled) {
                        LogUtils.d(" [AdNetwork] [toutiao] onInstalled .s:" + (TextUtils.isEmpty(s) ? "null" : s) + "," + "s1:" + (TextUtils.isEmpty(s1) ? "null" : s1) + "null == bannerAdData:" + (bannerAdData == null));
                    }
                    if (bannerAdData != null) {
                        bannerAdData.onInstalled(s, s1);
                    }
                }
            });
        }
    }

    private void bindDislikeCallback() {
        // If the Activity has already been collected, no dislike callback is attached, and a
        // dislike selection then cannot close the banner through the wrapper.
        if (expressAd != null && activityRef != null && activityRef.get() != null) {
            expressAd.setDislikeCallback(activityRef.get(), new TTAdDislike.DislikeInteractionCallback() {
                @Override
                public void onSelected(int position, String value, boolean enforce) {
                    if (LogUtils.isEnabled) {
                        LogUtils.d(" [AdNetwork] [toutiao] DislikeInteractionCallback onSelected." + "position:" + position + ",value:" + (TextUtils.isEmpty(value) ? "null" : value) + ",enforce:" + enforce);
                    }
                    if (bannerAdData != null) {
                        // Any dislike choice closes the banner through the wrapper, whether or not
                        // the SDK forced the close.
                        bannerAdData.onClose();
                    }
                    // The enforce flag only adds a log line, because the close was already
                    // forwarded above.
                    if (enforce) {
                        LogUtils.d("模版Banner 穿山甲sdk强制将view关闭了");
                    }
                }

                @Override
                public void onCancel() {
                    if (LogUtils.isEnabled) {
                        LogUtils.d(" [AdNetwork] [toutiao] DislikeInteractionCallback onCancel.");
                    }
                }

                @Override
                public void onShow() {
                    if (LogUtils.isEnabled) {
                        LogUtils.d(" [AdNetwork] [toutiao] DislikeInteractionCallback onShow");
                    }
                }
            });
        }

    }

    /**
     * Each call builds a new wrapper around the SDK's express view and replaces the previous one,
     * whose listener stays bound to its own object. This needs a non-null expressAd, because
     * getExpressAdView is called on it directly.
     */
    public BannerAdDataImpl createBannerAdData() {
        bannerAdData = new BannerAdDataImpl(expressAd.getExpressAdView());
        bindBannerListener();
        return bannerAdData;
    }
}
