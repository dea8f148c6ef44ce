/*
 * Loads a native feed ad through BaiduNativeManager and wraps the first response in a
 * FeedNativeView and an InfoflowAdDataImpl, which is handed to adn through on3rdSdkSucc. The host
 * then drives the ad through FeedDataListener: onAdPre registers the view for clicks and exposure,
 * attaches the dislike callback and reports the bidding win. SDK events from
 * FeedInteractionListener are forwarded to adData and to the monitor listener. The constructor
 * must create the manager before loadAd runs. The three boolean flags make the win and exposure
 * reports fire at most once per adapter.
 */
package com.renvozo.openad.baidulib.adapters;

import android.view.View;

import com.baidu.mobads.sdk.api.BaiduNativeManager;
import com.baidu.mobads.sdk.api.FeedNativeView;
import com.baidu.mobads.sdk.api.NativeResponse;
import com.baidu.mobads.sdk.api.RequestParameters;
import com.baidu.mobads.sdk.api.XAdNativeResponse;
import com.renvozo.openad.ads.infoflow.InfoflowAdDataImpl;
import com.renvozo.openad.ads.inner.listener.InfoFlowAdDataNotifyListener;
import com.renvozo.openad.ads.thirdsdk.adn.interfaces.IAdn;
import com.renvozo.openad.ads.thirdsdk.bean.AdRequestParams;
import com.renvozo.openad.common.util.LogUtils;
import com.renvozo.openad.data.MeituAdException;
import com.renvozo.openad.data.analyze.OnMonitEventListener;
import com.renvozo.openad.baidulib.util.BiddingUtil;

import java.util.ArrayList;
import java.util.List;

public class FeedAdAdapter extends BaseAdLoader {

    private BaiduNativeManager nativeManager;
    /**
     * Set only in onNativeLoad, and only when the first response is an XAdNativeResponse;
     * BiddingUtil reads it for both win and loss reports.
     */
    private NativeResponse nativeResponse;
    private InfoflowAdDataImpl adData;
    private FeedNativeView feedView;
    /**
     * Taken from adn's report bean once, at construction. It stays null when adn is null, and then
     * every exposure and click report does nothing.
     */
    private OnMonitEventListener monitorListener;

    private boolean exposureReported;
    private boolean bidReported;
    /**
     * Set by onAdPre. Both reportEcpm and reportExposure check it, so neither reports anything
     * before the host has called onAdPre.
     */
    private boolean adPreReceived;

    public FeedAdAdapter(AdRequestParams requestParams, IAdn adn) {
        super(requestParams, adn);
        // loadAd dereferences nativeManager, so it has to exist before any load.
        initManager();
    }

    /**
     * Reports the bidding win at most once, and only after onAdPre.
     */
    private void reportEcpm(final int ecpm) {
        if (adPreReceived && !bidReported) {
            bidReported = true;
            BiddingUtil.onBiddingResult(nativeResponse, ecpm, true);
        }
    }

    private void initManager() {
        // Read once here. Failure callbacks later set adn to null, but the monitor reference they
        // leave behind stays usable.
        monitorListener = adn == null ? null : adn.getReportBean();
        nativeManager = new BaiduNativeManager(requestParams.getActivity(), requestParams.getAdPosId());
    }

    private void reportExposure() {
        // An exposure that arrives before onAdPre is dropped, not deferred. Once one exposure is
        // reported, later exposures are ignored.
        if (null != monitorListener && adPreReceived && !exposureReported) {
            monitorListener.onRenderExposured("baidu");
            exposureReported = true;
        }
    }

    private void reportClick() {
        // Clicks have no flag, so every onAdClick produces its own report.
        if (null != monitorListener) {
            monitorListener.onClicked("baidu");
        }
    }

    private class FeedDataListener implements InfoFlowAdDataNotifyListener {

        @Override
        public void onAdPre(int ecpm) {
            LogUtils.d("[AdNetwork][Baidu] BaiduInfoFlowInteractive.onAdPre, secondEcpm=" + ecpm);
            // The flag is set before the null check, so exposure reporting is enabled even when no
            // ad view exists.
            adPreReceived = true;
            // If the load never produced an XAdNativeResponse, onAdPre stops here: no view
            // registration and no win report.
            if (nativeResponse == null || feedView == null) {
                return;
            }
            List<View> clickView = new ArrayList<>();
            clickView.add(feedView);
            // feedView is passed both as the container and as the only clickable view. Clicks and
            // exposures on it reach FeedInteractionListener.
            nativeResponse.registerViewForInteraction(feedView, clickView, null, new FeedInteractionListener());
            ((XAdNativeResponse) nativeResponse)
                    .setAdDislikeListener(new NativeResponse.AdDislikeListener() {

                        @Override
                        public void onDislikeClick() {
                            if (adData != null && feedView != null) {
                                adData.onClose(feedView);
                            }
                        }
                    });
            // The win is reported last, after interaction and dislike handling are in place.
            reportEcpm(ecpm);
        }

        @Override
        public void onBiddingFailed() {
            LogUtils.d("[AdNetwork][Baidu] BaiduInfoFlowAdInteractive.onBiddingFailed()");
            // The loss report has no flag check, so each call reports again with a price of 0.
            BiddingUtil.onBiddingResult(nativeResponse, 0, false);
        }

        @Override
        public void onDestroy() {
            LogUtils.d("[AdNetwork][Baidu] BaiduInfoFlowAdInteractive.onDestroy()");
        }

        @Override
        public void render(View view) {
            LogUtils.d("[AdNetwork][Baidu] BaiduInfoFlowAdInteractive.render()");
            if (adData != null) {
                // The host's view is passed through as it is; feedView is not used here.
                adData.renderSucc(view);
            }
        }
    }

    private class FeedLoadListener implements BaiduNativeManager.FeedAdListener {

        @Override
        public void onNativeFail(int qErCode, String msg) {
            LogUtils.d("[AdNetwork][Baidu] BaiduInfoFlowInteractive.onNativeFail(), code=" + qErCode + ", message=" + msg);
            if (adn != null) {
                // Native failures use code -2106; the no-ad path below uses 2004.
                MeituAdException adException = new MeituAdException(-2106, "code=" + qErCode +
                        ",message=" + msg);
                adn.on3rdSdkFail(adException);
            }
            // Clearing adn stops any later callback from notifying it.
            adn = null;
        }

        @Override
        public void onNativeLoad(List<NativeResponse> list) {
            LogUtils.d("[AdNetwork][Baidu] BaiduInfoFlowInteractive.onNativeLoad(), nativeResponse=" + (list != null ? list.size() : "null"));
            // A null or empty list ends here without notifying adn.
            if (list != null && list.size() > 0) {
                // Only the first response is used; the rest of the list is ignored.
                NativeResponse nrAd = list.get(0);
                // The XAdNativeResponse type is needed both for FeedNativeView.setAdData and for
                // the dislike-listener cast in onAdPre.
                if (nrAd instanceof XAdNativeResponse) {
                    nativeResponse = nrAd;
                    FeedNativeView feedNativeView = new FeedNativeView(requestParams.getActivity());
                    feedNativeView.setAdData((XAdNativeResponse) nativeResponse);
                    feedView = feedNativeView;

                    // adData wraps feedView and carries the ECPM level read from the same
                    // response.
                    adData = new InfoflowAdDataImpl(feedView);
                    adData.setECPMLevel(BiddingUtil.getECPMLevel(nrAd));
                    adData.setAdDataNotifyListener(new FeedDataListener());
                    if (adn != null) {
                        adn.on3rdSdkSucc(adData);
                    }
                } else {
                    if (adn != null) {
                        MeituAdException adException = new MeituAdException(-2106, "code=0,message=非智能优选类型，请在平台配置");
                        adn.on3rdSdkFail(adException);
                    }
                }
            }
        }

        @Override
        public void onLpClosed() {
            LogUtils.d("[AdNetwork][Baidu] BaiduInfoFlowInteractive.onLpClosed()");
        }

        @Override
        public void onNoAd(int qERRCode, String msg) {
            LogUtils.d("[AdNetwork][Baidu] BaiduInfoFlowInteractive.onNoAd(), code=" + qERRCode + ", message=" + msg);
            if (adn != null) {
                MeituAdException adException = new MeituAdException(2004,
                        "code:" + qERRCode + ", message:" + msg);
                adn.on3rdSdkFail(adException);
            }
        }

        @Override
        public void onVideoDownloadFailed() {
            LogUtils.d("[AdNetwork][Baidu] BaiduInfoFlowInteractive.onVideoDownloadFailed()");
        }

        @Override
        public void onVideoDownloadSuccess() {
            LogUtils.d("[AdNetwork][Baidu] BaiduInfoFlowInteractive.onVideoDownloadSuccess()");
        }
    }

    private class FeedInteractionListener implements NativeResponse.AdInteractionListener {

        @Override
        public void onAdClick() {
            LogUtils.d("[AdNetwork][Baidu] BaiduInfoFlowInteractive.onAdClick()");
            if (adData != null && feedView != null) {
                adData.onClick(feedView);
            }
            reportClick();
        }

        @Override
        public void onADExposed() {
            LogUtils.d("[AdNetwork][Baidu] BaiduInfoFlowInteractive.onADExposed()");
            if (adData != null && feedView != null) {
                adData.onShow(feedView);
            }
            reportExposure();
        }

        @Override
        public void onADExposureFailed(int i) {

        }

        @Override
        public void onADStatusChanged() {

        }

        @Override
        public void onAdUnionClick() {}
    }

    /**
     * Each call fills the shared fields again, but the once-only flags are never reset, so a
     * second load on the same adapter reports no further win or exposure.
     */
    public void loadAd() {
        RequestParameters request = new RequestParameters.Builder().build();
        nativeManager.loadFeedAd(request, new FeedLoadListener());
    }
}
