/*
 * Loads one Baidu feed ad, wraps it in a FeedNativeView inside a BannerAdDataImpl and hands that
 * to the IAdn, then reports bidding, exposure and clicks back. Control runs from loadFeed to
 * FeedLoadListener.onNativeLoad, which calls on3rdSdkSucc. The host later calls onAdPre on
 * BannerNotifyListener, which registers the view for interaction and reports the win.
 * AdInteractionListener then forwards exposure and clicks. Exposure and win reports wait for
 * adReady and fire at most once each, while clicks are reported every time.
 */
package com.renvozo.openad.baidulib.adapters;

import android.view.View;

import com.baidu.mobads.sdk.api.BaiduNativeManager;
import com.baidu.mobads.sdk.api.FeedNativeView;
import com.baidu.mobads.sdk.api.NativeResponse;
import com.baidu.mobads.sdk.api.RequestParameters;
import com.baidu.mobads.sdk.api.XAdNativeResponse;
import com.renvozo.openad.ads.banner.BannerAdDataImpl;
import com.renvozo.openad.ads.inner.listener.BannerAdDataNotifyListener;
import com.renvozo.openad.ads.thirdsdk.adn.interfaces.IAdn;
import com.renvozo.openad.ads.thirdsdk.bean.AdRequestParams;
import com.renvozo.openad.common.util.LogUtils;
import com.renvozo.openad.data.MeituAdException;
import com.renvozo.openad.data.analyze.OnMonitEventListener;
import com.renvozo.openad.baidulib.util.BiddingUtil;

import java.util.ArrayList;
import java.util.List;

public class BannerAdLoader extends BaseAdLoader {
    /**
     * Set once the exposure monitor event has been sent, so repeated exposure callbacks send it
     * only once.
     */
    private boolean exposureReported;
    /**
     * Set once the win result has gone to BiddingUtil; it guards reportEcpm against a second
     * report.
     */
    private boolean winReported;
    /**
     * Becomes true only in onAdPre; until then exposure and win reports are skipped.
     */
    private boolean adReady;
    private OnMonitEventListener monitorListener;
    private BannerAdDataImpl bannerData;
    private NativeResponse nativeResponse;
    private View adView;
    private BaiduNativeManager nativeManager;

    public BannerAdLoader(AdRequestParams requestParams, IAdn adn) {
        super(requestParams, adn);
        exposureReported = false;
        winReported = false;
        adReady = false;
        monitorListener = null;
        if (adn != null) {
            // The monitor listener is fetched once here; with a null adn it stays null, and
            // exposure and click events are never sent.
            monitorListener = adn.getReportBean();
        }
    }

    private void reportEcpm(int ecpm) {
        // Reports a win only after onAdPre and only the first time, so a second onAdPre with
        // another price sends nothing.
        if (adReady && !winReported) {
            winReported = true;
            BiddingUtil.onBiddingResult(nativeResponse, ecpm, true);
        }
    }

    private void reportExposure() {
        if (monitorListener != null) {
            // An exposure before onAdPre is not sent and does not set the flag, so a later
            // exposure after onAdPre can still be reported.
            if (adReady && !exposureReported) {
                monitorListener.onRenderExposured("baidu");
                exposureReported = true;
            }
        }
    }

    private void reportClick() {
        if (monitorListener != null) {
            monitorListener.onClicked("baidu");
        }
    }

    /**
     * 加载百度信息流广告，并包装为 banner 广告数据
     */
    public void loadFeed() {
        // The manager is created on the first load and reused on later calls of the same loader.
        if (nativeManager == null) {
            nativeManager = new BaiduNativeManager(requestParams.getActivity(), requestParams.getAdPosId());
        }

        // An empty builder sends the request with default parameters.
        RequestParameters requestParameters = new RequestParameters.Builder()
                .build();
        //请求在此处
        nativeManager.loadFeedAd(requestParameters, new FeedLoadListener());
    }

    private class FeedLoadListener implements BaiduNativeManager.FeedAdListener {

        @Override
        public void onNativeFail(int arg0, String arg1) {
            LogUtils.d("[AdNetwork][Baidu] BaiduBannerAdLoadInteractive.onNativeFail(), code=" + arg0 + ", message=" + arg1);
            if (adn != null) {
                adn.on3rdSdkFail(new MeituAdException(-2106, "code:" + arg0 + ",message:" + arg1));
            }
            // Clearing adn after a failure means later callbacks of this loader, including a later
            // onNativeLoad, report nothing to the host.
            adn = null;
        }

        @Override
        public void onNativeLoad(List<NativeResponse> nativeData) {
            LogUtils.d("[AdNetwork][Baidu] BaiduBannerAdLoadInteractive.onNativeLoad(), size=" + (null != nativeData ? nativeData.size() : 0));
            if (null != nativeData && nativeData.size() > 0) {
                // Only the first response is used; any others in the list are ignored.
                NativeResponse nativeResponse = nativeData.get(0);
                // Only an XAdNativeResponse is set on the FeedNativeView; other types are reported
                // as a failure that asks for platform configuration.
                if (nativeResponse instanceof XAdNativeResponse) {
                    // The qualifier is needed because the local variable shadows the field of the
                    // same name.
                    BannerAdLoader.this.nativeResponse = nativeResponse;
                    FeedNativeView feedNativeView = new FeedNativeView(requestParams.getActivity());
                    bannerData = new BannerAdDataImpl(feedNativeView);
                    bannerData.setECPMLevel(BiddingUtil.getECPMLevel(nativeResponse));
                    XAdNativeResponse xAdResponse = (XAdNativeResponse) nativeResponse;
                    feedNativeView.setAdData(xAdResponse);
                    adView = feedNativeView;
                    bannerData.setAdDataNotifyListener(new BannerNotifyListener());
                    if (adn != null) {
                        adn.on3rdSdkSucc(bannerData);
                    }
                } else {
                    if (adn == null) {
                        return;
                    }
                    MeituAdException exception = new MeituAdException(-2106, "code=" + 0 + ",message=非智能优选类型，请在平台配置");
                    adn.on3rdSdkFail(exception);
                }
            } else {
                if (adn == null) {
                    return;
                }
                // A null or empty list is reported as a failure.
                adn.on3rdSdkFail(new MeituAdException(-2106, "s: " + "no ad data"));
            }
        }

        @Override
        public void onNoAd(int arg0, String arg1) {
            LogUtils.d("[AdNetwork][Baidu] BaiduBannerAdLoadInteractive.onNoAd(), code=" + arg0 + ", message=" + arg1);
            if (adn != null) {
                // No-fill uses code 2004, unlike the -2106 used for the other failures here.
                adn.on3rdSdkFail(new MeituAdException(2004, "code:" + arg0 + ", message:" + arg1));
            }
        }

        @Override
        public void onVideoDownloadSuccess() {
            LogUtils.d("[AdNetwork][Baidu] BaiduBannerAdLoadInteractive.onVideoDownloadSuccess()");
        }

        @Override
        public void onVideoDownloadFailed() {
            LogUtils.d("[AdNetwork][Baidu] BaiduBannerAdLoadInteractive.onVideoDownloadFailed()");
        }

        @Override
        public void onLpClosed() {
            LogUtils.d("[AdNetwork][Baidu] BaiduBannerAdLoadInteractive.onLpClosed()");
        }
    }

    private class BannerNotifyListener implements BannerAdDataNotifyListener {

        @Override
        public void render(View bannerView) {
        }

        @Override
        public void onAdPre(int secondEcpm) {
            LogUtils.d("[AdNetwork][Baidu] BaiduBannerAdLoadInteractive.onAdPre(), secondEcpm=" + secondEcpm);
            // Marks the ad ready before reporting, so reportEcpm and later reportExposure calls
            // are allowed through.
            adReady = true;
            if (null != adView && nativeResponse != null) {
                List<View> clickView = new ArrayList<View>();
                clickView.add(adView);
                // The ad view is the only click view, and its clicks and exposure are routed to
                // AdInteractionListener.
                nativeResponse.registerViewForInteraction(adView, clickView, null, new AdInteractionListener());
                ((XAdNativeResponse) nativeResponse).setAdDislikeListener(new NativeResponse.AdDislikeListener() {
                    @Override
                    public void onDislikeClick() {
                        if (null != bannerData) {
                            if (bannerData != null) {
                                bannerData.onClose();
                            }
                        }
                    }
                });
                // Forces the view visible before the win is reported.
                if (adView.getVisibility() != View.VISIBLE) {
                    adView.setVisibility(View.VISIBLE);
                }
                reportEcpm(secondEcpm);
            }
        }

        @Override
        public void onBiddingFailed() {
            // Reports a loss with price 0 through BiddingUtil, regardless of the ready and win
            // flags.
            LogUtils.d("[AdNetwork][Baidu] BaiduBannerAdLoadInteractive.onBiddingFailed()");
            // 竞价失败上报
            BiddingUtil.onBiddingResult(nativeResponse, 0, false);
        }

        @Override
        public void onDestroy() {
        }
    }

    /**
     * 交互类广告的监听器
     */
    private class AdInteractionListener implements NativeResponse.AdInteractionListener {

        // 广告点击事件
        @Override
        public void onAdClick() {
            LogUtils.d("[AdNetwork][Baidu] BaiduBannerAdLoadInteractive.onAdClick()");
            // Forwards the click to the banner data when it and the view exist, then sends the
            // monitor click event, which is not deduplicated.
            if (null != bannerData && null != adView) {
                bannerData.onAdClick(adView);
            }
            reportClick();
        }

        @Override
        public void onADExposed() {
            LogUtils.d("[AdNetwork][Baidu] BaiduBannerAdLoadInteractive.onADExposed()");
            // Forwards the show, then sends the exposure event subject to adReady and the
            // once-only flag.
            if (null != bannerData && null != adView) {
                bannerData.onAdShow(adView);
            }
            reportExposure();
        }

        @Override
        public void onADExposureFailed(int arg0) {
        }

        @Override
        public void onADStatusChanged() {
        }

        @Override
        public void onAdUnionClick() {
        }
    }
}
