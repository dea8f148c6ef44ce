/*
 * Requests one draw-feed express ad through the SDK and passes the result to the IAdn network as a
 * DrawAdDataImpl, or as a MeituAdException on failure. The wrapper's notify listener controls the
 * loaded ad: render attaches the interaction listener and starts rendering, onAdPre sends a
 * one-time bidding-success report, and onDestroy destroys the ad and clears it so that later
 * render calls do nothing. The flags on the loader gate reporting, so exposure is reported at most
 * once and only after onAdPre, while each click is reported.
 */
package com.renvozo.openad.toutiaolib;

import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.renvozo.openad.ads.draw.DrawAdDataImpl;
import com.renvozo.openad.ads.inner.listener.DrawAdDataNotifyListener;
import com.renvozo.openad.ads.thirdsdk.adn.interfaces.IAdn;
import com.renvozo.openad.ads.thirdsdk.bean.AdRequestParams;
import com.renvozo.openad.common.util.LogUtils;
import com.renvozo.openad.data.MeituAdException;
import com.renvozo.openad.data.analyze.OnMonitEventListener;
import com.renvozo.openad.data.bean.adn.AdSize;
import report.AdEventReporter;

import java.util.List;

public class DrawAdLoader {

    private TTAdNative adNative;
    private AdRequestParams requestParams;
    private IAdn adNetwork;

    /**
     * Built once for each successful load and handed to the network; the interaction callbacks
     * read this field, not a local copy.
     */
    private DrawAdDataImpl drawAdData;
    /**
     * Set from the load result and cleared in onDestroy; render and onRenderSuccess check it, so
     * they do nothing once it has been cleared.
     */
    private TTNativeExpressAd expressAd;
    private OnMonitEventListener reportListener;
    private boolean preDisplayed;
    private boolean preReported;
    private boolean exposureReported;

    public DrawAdLoader(TTAdNative adNative, AdRequestParams requestParams, IAdn adNetwork) {
        this.adNative = adNative;
        this.requestParams = requestParams;
        this.adNetwork = adNetwork;
        // The report listener is taken from the network once, here; with no network it stays null,
        // and exposure and click reports are skipped.
        this.reportListener = adNetwork != null ? adNetwork.getReportBean() : null;
    }

    /**
     * Fires at most once per loader: load never resets the flags, so a second load on the same
     * loader sends no second bidding report.
     */
    private void reportAdPre(int interfaceType) {
        if (preDisplayed && !preReported) {
            preReported = true;
            AdEventReporter.notifyBiddingResult(expressAd, interfaceType, true);
        }
    }

    private void reportExposure() {
        if (reportListener != null && preDisplayed && !exposureReported) {
            reportListener.onRenderExposured("toutiao");
            exposureReported = true;
        }
    }

    private void reportClick() {
        if (reportListener != null) {
            reportListener.onClicked("toutiao");
        }
    }

    public void load() {
        // When the request parameters carry no size, 1080x1760 is requested; a 720x1280 AdSize
        // would instead be passed through as 720x1280.
        AdSize size = requestParams.getExpressViewAcceptedSize();
        int expressWidth = 1080;
        int expressHeight = 1760;
        if (size != null) {
            expressWidth = size.getWidth();
            expressHeight = size.getHeight();
        }
        LogUtils.d("[AdNetwork] [toutiao] TTDrawAdInteractive load, width=" + expressWidth + ", height=" + expressHeight + ", id=" + requestParams.getAdPosId());
        // Only one ad is requested, and only the first element of the result is used below.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(requestParams.getAdPosId()) // 广告位id
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(expressWidth, expressHeight)//期望模板广告view的size
                .setAdLoadType(TTAdLoadType.PRELOAD)
                .build();

        adNative.loadExpressDrawFeedAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                if (adNetwork != null) {
                    // The SDK's own code and message are kept only inside the message text; the
                    // exception itself always carries -2106.
                    adNetwork.on3rdSdkFail(new MeituAdException(-2106, "code=" + code + ", message=" + message));
                }
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // A null list, an empty list and a null first element all produce the same 2004
                // failure.
                if (ads == null || ads.isEmpty()) {
                    if (adNetwork != null) {
                        adNetwork.on3rdSdkFail(new MeituAdException(2004, "ad data is empty"));
                    }
                    return;
                }

                expressAd = ads.get(0);
                if (expressAd == null) {
                    if (adNetwork != null) {
                        adNetwork.on3rdSdkFail(new MeituAdException(2004, "ad data is empty"));
                    }
                    return;
                }

                // With no network to receive it, no wrapper is built, although the loaded ad is
                // still kept in expressAd.
                if (adNetwork != null) {
                    drawAdData = new DrawAdDataImpl(AdEventReporter.buildAdInfo(expressAd));
                    drawAdData.setNotifyListener(new DrawAdDataNotifyListener() {
                        @Override
                        public void onAdPre(int interfaceType) {
                            // The flag has to be set before reportAdPre, which checks it; unlike
                            // the banner path, onAdPre does not render anything here.
                            preDisplayed = true;
                            reportAdPre(interfaceType);
                        }

                        @Override
                        public void onBiddingFailed() {

                        }

                        @Override
                        public void pause() {

                        }

                        @Override
                        public void resume() {

                        }

                        @Override
                        public void play() {

                        }

                        @Override
                        public void onDestroy() {
                            // Clearing the field after destroy stops render and onRenderSuccess
                            // from touching a destroyed ad.
                            if (expressAd != null) {
                                expressAd.destroy();
                                expressAd = null;
                            }
                        }

                        @Override
                        public void render(View parent, List<View> triggerViews) {
                            // The parent and triggerViews arguments are not used; the listener is
                            // attached just before render so that render callbacks reach the
                            // current wrapper.
                            if (expressAd != null && drawAdData != null) {
                                //设置广告的交互监听
                                expressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() { // 视频广告交互监听
                                    @Override
                                    public void onAdClicked(View view, int type) {
                                        if (drawAdData != null) {
                                            drawAdData.onAdClick(view);
                                        }
                                        // The wrapper is told about the click first, and then the
                                        // click is reported, on every click.
                                        reportClick();
                                    }

                                    @Override
                                    public void onAdShow(View view, int type) {
                                        if (drawAdData != null) {
                                            drawAdData.onAdShow(view);
                                        }
                                        // Exposure is reported only if onAdPre came first, and
                                        // only once.
                                        reportExposure();
                                    }

                                    @Override
                                    public void onRenderFail(View view, String msg, int code) {
                                        if (drawAdData != null) {
                                            drawAdData.onRenderFail(view, msg, code);
                                        }
                                    }

                                    @Override
                                    public void onRenderSuccess(View view, float width, float height) {
                                        if (drawAdData != null && expressAd != null) {
                                            // The wrapper receives the SDK's express view rather
                                            // than the view passed to this callback.
                                            drawAdData.onRenderSuccess(expressAd.getExpressAdView());
                                        }
                                    }
                                });
                                //渲染广告
                                expressAd.render();
                            }
                        }
                    });
                    // The wrapper is handed over only after its notify listener is set, so the
                    // caller's onAdPre, render and onDestroy calls take effect from the start.
                    adNetwork.on3rdSdkSucc(drawAdData);
                }
            }
        });
    }

}
