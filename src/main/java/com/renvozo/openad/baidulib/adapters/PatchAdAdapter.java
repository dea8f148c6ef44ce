/*
 * Loads a preroll patch video ad through BaiduNativeManager; the manager is created on the first
 * loadAd and reused after that. The first response becomes a PatchAdDataImpl with its ECPM level,
 * plus an XAdVideoResponse. adn then receives the PatchAdDataImpl. The ad view is built only when
 * the host calls render. render creates a PatchAdView, applies the mute setting, wires click and
 * show events to patchAdData and the monitor, then fills the view and reports render success.
 * onAdPre sets the flag that gates the one-time win and exposure reports.
 */
package com.renvozo.openad.baidulib.adapters;

import android.view.View;

import com.baidu.mobads.sdk.api.BaiduNativeManager;
import com.baidu.mobads.sdk.api.IPatchAdListener;
import com.baidu.mobads.sdk.api.NativeResponse;
import com.baidu.mobads.sdk.api.PatchAdView;
import com.baidu.mobads.sdk.api.RequestParameters;
import com.baidu.mobads.sdk.api.XAdVideoResponse;
import com.renvozo.openad.ads.inner.listener.PathAdDataNotifyListener;
import com.renvozo.openad.ads.patch.PatchAdDataImpl;
import com.renvozo.openad.ads.thirdsdk.adn.interfaces.IAdn;
import com.renvozo.openad.ads.thirdsdk.bean.AdRequestParams;
import com.renvozo.openad.data.MeituAdException;
import com.renvozo.openad.data.analyze.OnMonitEventListener;
import com.renvozo.openad.data.bean.MtAdSlot;
import com.renvozo.openad.baidulib.util.BiddingUtil;

import java.util.List;

public class PatchAdAdapter extends BaseAdLoader {

    private BaiduNativeManager nativeManager;
    private NativeResponse nativeResponse;
    private PatchAdDataImpl patchAdData;
    private PatchAdView patchAdView;
    private XAdVideoResponse videoResponse;

    /**
     * Final and captured from adn at construction; null turns exposure and click reporting into
     * no-ops.
     */
    private final OnMonitEventListener monitorListener;
    private boolean exposureReported;
    private boolean bidReported;
    private boolean preAdReceived;

    public PatchAdAdapter(AdRequestParams requestParams, IAdn adn) {
        super(requestParams, adn);
        monitorListener = adn == null ? null : adn.getReportBean();
    }

    public void loadAd() {
        // Created only once; later loads reuse the same manager.
        if (nativeManager == null) {
            nativeManager = new BaiduNativeManager(requestParams.getActivity(), requestParams.getAdPosId());
        }

        RequestParameters request = new RequestParameters.Builder().build();
        nativeManager.loadPrerollVideo(request, new BaiduNativeManager.FeedAdListener() {

            @Override
            public void onNativeLoad(List<NativeResponse> list) {
                // A null or empty list fails with code 2004 and leaves every field unchanged.
                if (list == null || list.isEmpty()) {
                    if (adn != null) {
                        adn.on3rdSdkFail(new MeituAdException(2004, "ad data is null"));
                    }
                    return;
                }
                nativeResponse = list.get(0);
                // A null first element is treated the same as an empty list, but nativeResponse
                // has already been overwritten with null.
                if (nativeResponse == null) {
                    if (adn != null) {
                        adn.on3rdSdkFail(new MeituAdException(2004, "ad data is null"));
                    }
                    return;
                }
                // The ECPM level is fixed when the data object is built and is not read again.
                patchAdData = new PatchAdDataImpl(BiddingUtil.getECPMLevel(nativeResponse));
                patchAdData.setNotifyListener(new PathAdDataNotifyListener() {

                    @Override
                    public void onAdPre(int ecpm) {
                        preAdReceived = true;
                        reportEcpm(ecpm);
                    }

                    @Override
                    public void onBiddingFailed() {

                    }

                    @Override
                    public void onDestroy() {

                    }

                    @Override
                    public void render(View view) {
                        // The host's view argument is not used; render builds its own PatchAdView.
                        if (patchAdData == null || videoResponse == null) {
                            return;
                        }
                        // Each render creates a new view and replaces the field. The listener
                        // reads the field, so its events refer to the most recent view.
                        patchAdView = new PatchAdView(requestParams.getActivity());
                        MtAdSlot.Video video = requestParams.getVideo();
                        if (video != null) {
                            // The mute flag is applied only when the request carries video
                            // settings; otherwise the view keeps its default volume.
                            patchAdView.setVideoVolume(video.isMutePlay());
                        }
                        patchAdView.setPatchAdListener(new IPatchAdListener() {

                            @Override
                            public void onAdClicked() {
                                if (patchAdData != null) {
                                    patchAdData.onAdClick(patchAdView);
                                }
                                reportClick();
                            }

                            @Override
                            public void onAdShow() {
                                if (patchAdData != null) {
                                    patchAdData.onAdShow(patchAdView);
                                }
                                reportExposure();
                            }

                            @Override
                            public void playCompletion() {

                            }

                            @Override
                            public void playError() {

                            }
                        });
                        patchAdView.setAdData(videoResponse);
                        // Render success is reported after setAdData, so the host receives a view
                        // that already holds the ad.
                        patchAdData.onRenderSuccess(patchAdView);
                    }
                });
                // videoResponse is built before adn is notified. A render triggered by that
                // success therefore passes the null check above.
                videoResponse = new XAdVideoResponse(nativeResponse);
                if (adn != null) {
                    adn.on3rdSdkSucc(patchAdData);
                }
            }

            @Override
            public void onLpClosed() {

            }

            @Override
            public void onNoAd(int code, String message) {
                if (adn != null) {
                    // Only the message goes into the exception; the SDK code is dropped.
                    adn.on3rdSdkFail(new MeituAdException(2004, "message=" + message));
                }
            }

            @Override
            public void onNativeFail(int code, String message) {
                if (adn != null) {
                    adn.on3rdSdkFail(new MeituAdException(-2106, "message=" + message));
                }
            }

            @Override
            public void onVideoDownloadFailed() {

            }

            @Override
            public void onVideoDownloadSuccess() {

            }
        });
    }

    /**
     * The win is reported at most once, after onAdPre.
     */
    private void reportEcpm(final int ecpm) {
        if (preAdReceived && !bidReported) {
            bidReported = true;
            BiddingUtil.onBiddingResult(nativeResponse, ecpm, true);
        }
    }

    private void reportExposure() {
        // Exposure counts only after onAdPre, and only the first time.
        if (null != monitorListener && preAdReceived && !exposureReported) {
            monitorListener.onRenderExposured("baidu");
            exposureReported = true;
        }
    }

    private void reportClick() {
        // Clicks have no flag, so every click is reported.
        if (null != monitorListener) {
            monitorListener.onClicked("baidu");
        }
    }
}
