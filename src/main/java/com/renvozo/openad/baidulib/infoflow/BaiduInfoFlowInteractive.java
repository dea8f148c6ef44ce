/*
 * Loads one Baidu feed ad through BaiduNativeManager, turns the first returned NativeResponse into
 * an MtUnionNativeAd wrapped in InfoflowAdDataImpl, and passes it to the owning IAdn through
 * on3rdSdkSucc; an empty list, no-ad and failure callbacks go to on3rdSdkFail. Building the ad
 * picks video, multi-image or single-image material, maps the action type and download status, and
 * installs a bridge through which the host later registers views, so exposure and click events
 * flow back to the host listener and to the monitor. Bidding wins are sent through BiddingUtil
 * only after onAdPre and at most once, and losses are sent on onBiddingFailed. The constructor
 * creates the manager, so it must run before loadAd.
 */
package com.renvozo.openad.baidulib.infoflow;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mobads.sdk.api.BaiduNativeManager;
import com.baidu.mobads.sdk.api.NativeResponse;
import com.baidu.mobads.sdk.api.RequestParameters;
import com.renvozo.openad.ads.infoflow.InfoflowAdDataImpl;
import com.renvozo.openad.ads.inner.listener.InfoFlowAdDataNotifyListener;
import com.renvozo.openad.ads.thirdsdk.adn.interfaces.IAdn;
import com.renvozo.openad.ads.thirdsdk.bean.AdRequestParams;
import com.renvozo.openad.baidulib.adapters.BaseAdLoader;
import com.renvozo.openad.common.util.LogUtils;
import com.renvozo.openad.data.MeituAdException;
import com.renvozo.openad.data.analyze.OnMonitEventListener;
import com.renvozo.openad.data.bean.MtUnionNativeAd;

import com.renvozo.openad.baidulib.util.BiddingUtil;

import java.util.List;

public class BaiduInfoFlowInteractive extends BaseAdLoader {

    /**
     * Built in the constructor from the request's activity and ad position id; loadAd relies on it
     * being present.
     */
    private BaiduNativeManager nativeManager;
    /**
     * Taken from adn's report bean at construction and may be null; every report method checks it
     * first.
     */
    private OnMonitEventListener monitorListener;
    /**
     * First response from the latest onNativeLoad. The bridge, the download controls and the
     * bidding calls all read this field, and it stays null until a load returns items.
     */
    private NativeResponse nativeResponse;
    /**
     * Wrapper built in onNativeLoad; the bridge registers views only once this is set.
     */
    private InfoflowAdDataImpl adData;

    /**
     * Set by onAdPre. It gates both the bidding win and exposure reporting, so an exposure seen
     * before onAdPre is not sent to the monitor.
     */
    private boolean adPreReceived;
    /**
     * Keeps the monitor exposure report to a single call, even if the SDK signals exposure again.
     */
    private boolean exposed;
    /**
     * Ensures the win is reported at most once, even if onAdPre fires again.
     */
    private boolean biddingReported;

    public BaiduInfoFlowInteractive(AdRequestParams params, IAdn ddAdn) {
        super(params, ddAdn);
        initNativeManager();
    }

    private void initNativeManager() {
        // When adn is null, monitorListener stays null and all monitor reports are skipped.
        monitorListener = (adn != null ? adn.getReportBean() : null);
        Activity activity = requestParams.getActivity();
        String adid = requestParams.getAdPosId();
        nativeManager = new BaiduNativeManager(activity, adid);
    }

    public void loadAd() {
        LogUtils.d("[AdNetwork][Baidu] BaiduInfoFlowInteractive.loadInfoFlowAd()");

        // Asks for a 1080 wide by 1920 high creative.
        RequestParameters requestParameters = new RequestParameters.Builder()
                .setHeight(1920)
                .setWidth(1080)
                .build();

        // Results arrive asynchronously on the listener. A second loadAd would overwrite
        // nativeResponse and adData with the newer result.
        nativeManager.loadFeedAd(requestParameters, new NativeFeedListener());
    }


    /**
     * Sends the bidding result after onAdPre, and only once per loader.
     */
    private void reportBiddingResult(int priceLeve) {
        if (adPreReceived && !biddingReported) {
            biddingReported = true;
            BiddingUtil.onBiddingResult(nativeResponse, priceLeve, true);
        }
    }

    private void reportExposure() {
        // Requires onAdPre to have arrived first. The flag is set only after a report is sent, so
        // an exposure dropped earlier can still be reported by a later exposure callback.
        if (monitorListener != null && adPreReceived && !exposed) {
            monitorListener.onRenderExposured("baidu");
            exposed = true;
        }
    }

    private void reportClick() {
        if (monitorListener != null) {
            monitorListener.onClicked("baidu");
        }
    }

    private class NativeFeedListener implements BaiduNativeManager.FeedAdListener {

        @Override
        public void onNativeLoad(final List<NativeResponse> list) {
            LogUtils.d("[AdNetwork][Baidu] BaiduInfoFlowInteractive.onNativeLoad(), list" + (list != null ? list.size() : "null"));

            // A null or empty list is not treated as success; it takes the else branch and reports
            // failure with -2106.
            if (list != null && list.size() > 0) {

                // Only the first response is used; any further items in the list are ignored.
                NativeResponse nativeResp = list.get(0);
                nativeResponse = nativeResp;

                MtUnionNativeAd.MtUnionNativeAdBuilder mtUnionBuilder = MtUnionNativeAd.MtUnionNativeAdBuilder.aMtUnionNativeAd();
                mtUnionBuilder.withTitle(nativeResp.getTitle());
                mtUnionBuilder.withDescription(nativeResp.getDesc());
                mtUnionBuilder.withActionDescription(nativeResp.getActButtonString());


                String videoUrl = nativeResp.getVideoUrl();
                String imgUrl = nativeResp.getImageUrl();
                List<String> multiPicUrl = nativeResp.getMultiPicUrls();


                // Video (type 1) needs both the VIDEO material type and a non-empty URL. Otherwise
                // three or more image URLs give type 3, and anything else falls back to a single
                // image (type 2). For example, a VIDEO response with an empty video URL and three
                // pictures becomes type 3.
                if (nativeResp.getMaterialType() == NativeResponse.MaterialType.VIDEO && !TextUtils.isEmpty(videoUrl)) {
                    mtUnionBuilder.withMaterialType(1);
                    mtUnionBuilder.withVideoUrl(videoUrl);
                    mtUnionBuilder.withVideoDuration(nativeResp.getDuration());
                    // Cover image and size are set only when an image URL exists; the size comes
                    // from the main picture.
                    if (!TextUtils.isEmpty(imgUrl)) {
                        mtUnionBuilder.withVideoCoverImage(imgUrl);
                        mtUnionBuilder.withVideoWidth(nativeResp.getMainPicWidth());
                        mtUnionBuilder.withVideoHeight(nativeResp.getMainPicHeight());
                    }
                } else if (multiPicUrl != null && multiPicUrl.size() >= 3) {
                    mtUnionBuilder.withMaterialType(3);
                    mtUnionBuilder.withMultiPicUrls(multiPicUrl);
                } else {
                    mtUnionBuilder.withMaterialType(2);
                    mtUnionBuilder.withSinglePicUrl(imgUrl);
                    mtUnionBuilder.withSinglePicWidth(nativeResp.getMainPicWidth());
                    mtUnionBuilder.withSinglePicHeight(nativeResp.getMainPicHeight());
                }

                int adType;
                // SDK action types 1, 2 and 3 keep their values and any other value becomes 0; for
                // example, 5 maps to 0.
                switch (nativeResp.getAdActionType()) {
                    case 1:
                        adType = 1;
                        break;
                    case 2:
                        // 下载
                        adType = 2;
                        break;
                    case 3:
                        adType = 3;
                        break;
                    default:
                        adType = 0;
                        break;
                }

                mtUnionBuilder.withInteractionType(adType);

                // The bridge reads the nativeResponse and adData fields when called, not the local
                // nativeResp, so it uses whatever the latest load stored. Registration is skipped
                // if either field is null or the wrapper holds no union ad.
                mtUnionBuilder.withBridge(new MtUnionNativeAd.InteractionBridge() {
                    @Override
                    public void onRegisterViewForInteraction(ViewGroup container, List<View> clickViewList, final MtUnionNativeAd.AdInteractionLister interactionListener) {
                        if (nativeResponse != null && adData != null) {
                            final MtUnionNativeAd unionAd = adData.getMtUnionNativeAd();
                            if (unionAd != null) {
                                // Exposure and click from the SDK are relayed to the host listener
                                // first and then to the monitor.
                                nativeResponse.registerViewForInteraction(container, clickViewList, null, new NativeResponse.AdInteractionListener() {
                                    @Override
                                    public void onADExposed() {
                                        if (interactionListener != null) {
                                            interactionListener.onAdShow();
                                        }
                                        reportExposure();
                                    }

                                    @Override
                                    public void onADExposureFailed(int i) {

                                    }

                                    @Override
                                    public void onADStatusChanged() {
                                        if (nativeResponse != null && unionAd != null && interactionListener != null) {

                                            int statusCode = nativeResponse.getDownloadStatus();
                                            // Values 0 to 100 are a progress value and give status
                                            // 1 with that progress, 101 gives status 2, and
                                            // anything else (for example -1) gives status 0. The
                                            // host listener is told after the ad is updated.
                                            if (statusCode >= 0 && statusCode <= 100) {
                                                unionAd.updateDownloadProgress(statusCode);
                                                unionAd.updateDownloadStatus(1);
                                            } else if (statusCode == 101) {
                                                unionAd.updateDownloadStatus(2);
                                            } else {
                                                unionAd.updateDownloadStatus(0);
                                            }

                                            interactionListener.onAdStatusChanged();
                                        }
                                    }

                                    @Override
                                    public void onAdUnionClick() {
                                    }

                                    @Override
                                    public void onAdClick() {
                                        if (interactionListener != null) {
                                            interactionListener.onAdClick();
                                        }
                                        reportClick();
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void pauseAppDownload() {
                        if (nativeResponse != null) {
                            nativeResponse.pauseAppDownload();
                        }
                    }

                    @Override
                    public void resumeAppDownload() {
                        if (nativeResponse != null) {
                            nativeResponse.resumeAppDownload();
                        }
                    }
                });
                mtUnionBuilder.withSourceType("baidu");

                // App details are attached only for action type 2, the download case. Two of the
                // fields have no SDK source and get false and an empty string.
                if (nativeResp.getAdActionType() == 2) {
                    MtUnionNativeAd.App app = new MtUnionNativeAd.App(
                            nativeResp.getBrandName(),
                            nativeResp.getAppSize(),
                            nativeResp.getAppPermissionLink(),
                            nativeResp.getAppPrivacyLink(),
                            false, // 暂无参数
                            "", // 暂无参数
                            nativeResp.getAppVersion(),
                            nativeResp.getAppPackage()
                    );
                    mtUnionBuilder.withApp(app);
                }

                // Uses the same mapping as onADStatusChanged, so the built ad starts in the SDK's
                // current download state; for example, 45 gives progress 45 and status 1.
                // nativeResponse was just set to nativeResp above.
                int statusCode = nativeResponse.getDownloadStatus();
                if (statusCode >= 0 && statusCode <= 100) {
                    mtUnionBuilder.withDownloadProgress(statusCode);
                    mtUnionBuilder.withDownloadStatus(1);
                } else if (statusCode == 101) {
                    mtUnionBuilder.withDownloadStatus(2);
                } else {
                    mtUnionBuilder.withDownloadStatus(0);
                }




                mtUnionBuilder.withSourceIconUrl(nativeResp.getBaiduLogoUrl());

                MtUnionNativeAd unionNativeAd = mtUnionBuilder.build();

                adData = new InfoflowAdDataImpl(unionNativeAd);
                // The notifier routes the wrapper's onAdPre and bidding-failure events back into
                // this loader.
                adData.setAdDataNotifyListener(new AdDataNotifier());
                // The eCPM level is taken from the response before the data reaches adn, so the
                // owner sees it from the start.
                adData.setECPMLevel(BiddingUtil.getECPMLevel(nativeResponse));
                LogUtils.d("[AdNetwork][Baidu] BaiduInfoFlowInteractive.onNativeLoaded(), native=" + unionNativeAd);

                if (adn != null) {
                    adn.on3rdSdkSucc(adData);
                }

            } else {
                if (adn != null) {
                    adn.on3rdSdkFail(new MeituAdException(-2106, "code=0,message=非智能优选类型，请在平台配置"));
                }
            }
        }

        @Override
        public void onNoAd(int code, String message) {
            LogUtils.d("[AdNetwork][Baidu] BaiduInfoFlowInteractive.onNoAd(), code=" + code + ", message=" + message);
            if (adn != null) {
                // The SDK's code and message are not passed on; the exception always carries 2004
                // and fixed text.
                adn.on3rdSdkFail(new MeituAdException(2004, "Ks onFeedAdLoaded, but list is error"));
            }
        }

        @Override
        public void onNativeFail(int code, String message) {
            LogUtils.d("[AdNetwork][Baidu] BaiduInfoFlowInteractive.onNativeFail(), code=" + code + ", message=" + message);

            if (adn != null) {
                adn.on3rdSdkFail(new MeituAdException(-2106, "code=" + code + ",message=" + message));
            }

            // Clearing adn after a failure stops any later callback from this loader from reaching
            // the owner. onNoAd does not clear it.
            adn = null;
        }

        @Override
        public void onLpClosed() {
            LogUtils.d("[AdNetwork][Baidu] BaiduInfoFlowInteractive.onLpClosed()");
        }

        @Override
        public void onVideoDownloadSuccess() {
            LogUtils.d("[AdNetwork][Baidu] BaiduInfoFlowInteractive.onVideoDownloadSuccess()");
        }

        @Override
        public void onVideoDownloadFailed() {
            LogUtils.d("[AdNetwork][Baidu] BaiduInfoFlowInteractive.onVideoDownloadFailed()");
        }
    }

    private class AdDataNotifier implements InfoFlowAdDataNotifyListener {

        @Override
        public void render(View container) {

        }

        @Override
        public void onDestroy() {
            LogUtils.d("[AdNetwork][Baidu] BaiduInfoFlowAdInteractive.onDestroy()");
        }

        @Override
        public void onAdPre(int price) {
            // The flag is set before reporting so reportBiddingResult can send the win and later
            // exposures can reach the monitor.
            adPreReceived = true;
            reportBiddingResult(price);
        }

        @Override
        public void onBiddingFailed() {
            // The loss is reported with price 0 and false, without the onAdPre or once-only checks
            // used for a win.
            BiddingUtil.onBiddingResult(nativeResponse, 0, false);
        }
    }
}
