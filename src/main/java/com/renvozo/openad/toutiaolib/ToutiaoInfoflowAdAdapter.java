/*
 * Connects a TTNativeExpressAd to an InfoflowAdDataImpl so that the ad SDK's show, click, render,
 * download and dislike callbacks reach the app's data object, and clicks and exposures reach the
 * monitor listener. The constructor registers the SDK listeners at once. buildAdData creates the
 * data object from the ad's express view and attaches the notify listener whose onAdPre marks the
 * ad as prepared. The shared flags adPrepared, preReported and exposureReported tie the two sides
 * together: the bidding-success event and the exposure are each sent once, and only after onAdPre.
 * Until buildAdData runs, or after onDestroy, SDK callbacks are logged and reported but not
 * forwarded.
 */
package com.renvozo.openad.toutiaolib;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.renvozo.openad.ads.infoflow.InfoflowAdDataImpl;
import com.renvozo.openad.ads.inner.listener.InfoFlowAdDataNotifyListener;
import com.renvozo.openad.common.util.LogUtils;
import com.renvozo.openad.data.analyze.OnMonitEventListener;
import report.AdEventReporter;

import java.lang.ref.WeakReference;

public class ToutiaoInfoflowAdAdapter {

    private OnMonitEventListener monitEventListener;
    private TTNativeExpressAd expressAd;
    private InfoflowAdDataImpl infoflowAdData;
    /**
     * Held weakly; the dislike callback is bound only while this activity is still alive when the
     * ad shows.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Set only by the data side's onAdPre and never reset; it gates both the bidding-success
     * report and the exposure report.
     */
    private boolean adPrepared;
    private boolean preReported;
    private boolean exposureReported;

    public ToutiaoInfoflowAdAdapter(TTNativeExpressAd express, OnMonitEventListener monitEventListener, WeakReference<Activity> activityRef) {
        this.expressAd = express;
        this.monitEventListener = monitEventListener;
        this.activityRef = activityRef;
        // Listeners are bound here rather than in buildAdData, so clicks are reported even before
        // the data object exists; forwarding waits until infoflowAdData is set.
        bindExpressListeners();
    }

    /**
     * Sends the successful pre event at most once, and only after onAdPre has set adPrepared.
     */
    private void reportAdPre(int vt) {
        if (adPrepared && !preReported) {
            preReported = true;
            AdEventReporter.notifyBiddingResult(expressAd, vt, true);
        }
    }

    /**
     * Called only from buildAdData right after infoflowAdData is assigned, so the null check
     * passes there.
     */
    private void bindAdDataListener() {
        if(infoflowAdData != null) {
            infoflowAdData.setAdDataNotifyListener(new InfoFlowAdDataNotifyListener() {
                @Override
                public void onAdPre(int i) {
                    // The flag must be set before reportAdPre, which returns without sending while
                    // it is false. For example, onAdPre(5) then onAdPre(7) sends one success event
                    // with 5 and nothing for 7.
                    adPrepared = true;
                    reportAdPre(i);
                }

                @Override
                public void onBiddingFailed() {
                    // Unlike the success path, this is sent on every call and does not depend on
                    // preReported.
                    AdEventReporter.notifyBiddingResult(expressAd, 0, false);
                }

                @Override
                public void onDestroy() {
                    // Destroying the SDK ad and dropping infoflowAdData means later SDK callbacks
                    // are only logged and reported, not forwarded.
                    if (expressAd != null) {
                        expressAd.destroy();
                    }
                    infoflowAdData = null;
                }

                @Override
                public void render(View view) {
                    if (expressAd != null) {
                        // The passed view is not used; the SDK renders its own express view and
                        // answers through onRenderSuccess or onRenderFail.
                        expressAd.render();
                    }
                }
            });
        }
    }

    // Reports the exposure only once, and only after the ad was prepared
    private void reportExposure() {
        // An exposure seen before onAdPre is dropped, not queued; only a later onAdShow after
        // onAdPre can count it.
        if (monitEventListener == null || !adPrepared) {
            return;
        }
        if (!exposureReported) {
            monitEventListener.onRenderExposured("toutiao");
            exposureReported = true;
        }
    }

    /**
     * Unlike exposure, a click is reported on every call, with no once flag and no dependence on
     * adPrepared.
     */
    private void reportClick() {
        if (monitEventListener == null) {
            return;
        }
        monitEventListener.onClicked("toutiao");
    }

    private void bindExpressListeners() {
        if (expressAd != null) {
            expressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                @Override
                public void onAdClicked(View view, int i) {
                    if (LogUtils.isEnabled) {
                        LogUtils.d(" [AdNetwork] [toutiao] onAdClicked .null == infoFlowAdData:" + (infoflowAdData == null));
                    }
                    // The click goes to the monitor even when no data object is attached yet.
                    reportClick();
                    if (infoflowAdData != null) {
                        infoflowAdData.onClick(view);
                    }
                }

                @Override
                public void onAdShow(View view, int i) {
                    if (LogUtils.isEnabled) {
                        LogUtils.d(" [AdNetwork] [toutiao] onAdShow.[onRenderExposured] sdkname:toutiao .null == infoFlowAdData:" + (infoflowAdData == null));
                    }
                    // The dislike callback is bound again on each show, using whichever activity
                    // is alive at that moment.
                    bindDislikeCallback();
                    // Forwarding to the data object below happens whether or not the exposure was
                    // counted.
                    reportExposure();
                    if (infoflowAdData != null) {
                        infoflowAdData.onShow(view);
                    }
                }

                @Override
                public void onRenderFail(View view, String s, int i) {
                    if (LogUtils.isEnabled) {
                        LogUtils.d(" [AdNetwork] [toutiao] onRenderFail .view = [" + view + "], s = [" + s + "], i = [" + i + "]");
                    }
                    if (infoflowAdData != null) {
                        infoflowAdData.renderFail(view, s, i);
                    }
                }

                @Override
                public void onRenderSuccess(View view, float v, float v1) {
                    if (LogUtils.isEnabled) {
                        LogUtils.d(" [AdNetwork] [toutiao] onRenderSuccess .view = [" + view + "], v = [" + v + "], v1 = [" + v1 + "]");
                    }
                    if (infoflowAdData != null) {
                        infoflowAdData.renderSucc(view);
                    }
                }
            });

            expressAd.setDownloadListener(new TTAppDownloadListener() {
                @Override
                public void onDownloadActive(long l, long l1, String s, String s1) {
                    if (LogUtils.isEnabled) {
                        // Empty or null strings are logged as "null" so the log line keeps its
                        // shape.
                        LogUtils.d(" [AdNetwork] [toutiao] onDownloadActive .l:" + l + ",l1:" + l1 + ",s:" + (TextUtils.isEmpty(s) ? "null" : s) + ",s1:" + (TextUtils.isEmpty(s1) ? "null" : s1) + "null == infoFlowAdData:" + (infoflowAdData == null));
                    }
                    if (infoflowAdData != null) {
                        infoflowAdData.onDownloadActive(l, l1, s, s1);
                    }
                }

                @Override
                public void onDownloadFailed(long l, long l1, String s, String s1) {
                    if (LogUtils.isEnabled) {
                        LogUtils.d(" [AdNetwork] [toutiao] onDownloadFailed .l:" + l + ",l1:" + l1 + ",s:" + (TextUtils.isEmpty(s) ? "null" : s) + ",s1:" + (TextUtils.isEmpty(s1) ? "null" : s1) + "null == bannerAdData:" + (infoflowAdData == null));
                    }
                    if (infoflowAdData != null) {
                        infoflowAdData.onDownloadFailed(l, l1, s, s1);
                    }
                }

                @Override
                public void onDownloadFinished(long l, String s, String s1) {
                    if (LogUtils.isEnabled) {
                        LogUtils.d(" [AdNetwork] [toutiao] onDownloadFinished .l:" + l + ",s:" + (TextUtils.isEmpty(s) ? "null" : s) + ",s1:" + (TextUtils.isEmpty(s1) ? "null" : s1) + "null == bannerAdData:" + (infoflowAdData == null));
                    }
                    if (infoflowAdData != null) {
                        infoflowAdData.onDownloadFinished(l, s, s1);
                    }
                }

                @Override
                public void onDownloadPaused(long l, long l1, String s, String s1) {
                    if (LogUtils.isEnabled) {
                        LogUtils.d(" [AdNetwork] [toutiao] onDownloadPaused .l:" + l + ",l1:" + l1 + ",s:" + (TextUtils.isEmpty(s) ? "null" : s) + ",s1:" + (TextUtils.isEmpty(s1) ? "null" : s1) + "null == bannerAdData:" + (infoflowAdData == null));
                    }
                    if (infoflowAdData != null) {
                        infoflowAdData.onDownloadPause(l, l1, s, s1);
                    }
                }

                @Override
                public void onIdle() {
                    if (LogUtils.isEnabled) {
                        LogUtils.d(" [AdNetwork] [toutiao] onIdle .null == infoFlowAdData:" + (infoflowAdData == null));
                    }
                    if (infoflowAdData != null) {
                        infoflowAdData.onIdle();
                    }
                }

                @Override
                public void onInstalled(String s, String s1) {
                    if (LogUtils.isEnabled) {
                        LogUtils.d(" [AdNetwork] [toutiao] onInstalled .s:" + (TextUtils.isEmpty(s) ? "null" : s) + ",s1:" + (TextUtils.isEmpty(s1) ? "null" : s1) + "null == bannerAdData:" + (infoflowAdData == null));
                    }
                    if (infoflowAdData != null) {
                        infoflowAdData.onInstalled(s, s1);
                    }
                }
            });
        }
    }

    private void bindDislikeCallback() {
        // With no live activity no dislike callback is set, so a dislike choice can't reach
        // onClose.
        if (expressAd != null && activityRef != null && activityRef.get() != null) {
            expressAd.setDislikeCallback(activityRef.get(), new TTAdDislike.DislikeInteractionCallback() {
                @Override
                public void onCancel() {
                    if (LogUtils.isEnabled) {
                        LogUtils.d(" [AdNetwork] [toutiao] DislikeInteractionCallback onCancel.");
                    }
                }

                @Override
                public void onSelected(int i, String s, boolean enforce) {
                    if (LogUtils.isEnabled) {
                        LogUtils.d(" [AdNetwork] [toutiao] DislikeInteractionCallback onSelected.position:" + i + ",value:" + (TextUtils.isEmpty(s) ? "null" : s) + ",enforce:" + enforce);
                    }
                    if (infoflowAdData != null){
                        // onClose receives the ad's express view, not a view from the dislike
                        // dialog.
                        infoflowAdData.onClose(expressAd.getExpressAdView());
                    }
                    // A forced close by the SDK is only logged; the data object was already told
                    // through onClose.
                    if (enforce) {
                        LogUtils.d("模版Banner 穿山甲sdk强制将view关闭了");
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

    public InfoflowAdDataImpl buildAdData() {
        // Needs a non-null expressAd. Each call replaces the data object and binds a new notify
        // listener, but the once flags are shared and not reset, so a second data object can't
        // trigger a second success or exposure report.
        infoflowAdData = new InfoflowAdDataImpl(expressAd.getExpressAdView());
        bindAdDataListener();
        return infoflowAdData;
    }
}
