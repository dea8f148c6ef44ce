/*
 * Loads one Baidu full-screen portrait video ad, wraps it in a DrawAdDataImpl and hands that to
 * the IAdn; the video view is built only when the host later calls render. Control runs from
 * loadDraw to the PortraitVideoAdListener's onNativeLoad, which builds the ad data and its notify
 * listener and calls on3rdSdkSucc. The host then drives render, onAdPre and onDestroy on that
 * listener. Meanwhile the SDK calls back exposure and clicks on the interaction listener
 * registered in render. Exposure and win reports wait for onAdPre and are sent at most once;
 * clicks are sent every time.
 */
package com.renvozo.openad.baidulib.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.baidu.mobads.sdk.api.BaiduNativeManager;
import com.baidu.mobads.sdk.api.FeedPortraitVideoView;
import com.baidu.mobads.sdk.api.IFeedPortraitListener;
import com.baidu.mobads.sdk.api.NativeResponse;
import com.baidu.mobads.sdk.api.RequestParameters;
import com.renvozo.openad.ads.draw.DrawAdDataImpl;
import com.renvozo.openad.ads.inner.listener.DrawAdDataNotifyListener;
import com.renvozo.openad.ads.thirdsdk.adn.interfaces.IAdn;
import com.renvozo.openad.ads.thirdsdk.bean.AdRequestParams;
import com.renvozo.openad.data.MeituAdException;
import com.renvozo.openad.data.analyze.OnMonitEventListener;
import com.renvozo.openad.data.core.draw.DrawAdData;
import com.renvozo.openad.baidulib.util.BiddingUtil;

import java.util.List;

public class DrawAdLoader extends BaseAdLoader {
    /**
     * These flags are shared by the callbacks: exposure and win reports are each sent at most
     * once, and only after onAdPre sets adReady.
     */
    private boolean exposureReported;
    private boolean winReported;
    private boolean adReady;
    /**
     * Fetched once in the constructor; it is null when adn is null, and then monitor events are
     * skipped.
     */
    private final OnMonitEventListener monitorListener;
    /**
     * The first response from the latest load; render and the bidding reports read it.
     */
    private NativeResponse nativeResponse;
    private DrawAdDataImpl drawAdData;
    /**
     * Created anew on each render call and replaced by the next one.
     */
    private FeedPortraitVideoView videoView;
    private BaiduNativeManager nativeManager;

    public DrawAdLoader(AdRequestParams requestParams, IAdn adn) {
        super(requestParams, adn);
        exposureReported = false;
        winReported = false;
        adReady = false;
        monitorListener = adn != null ? adn.getReportBean() : null;
    }

    private void reportEcpm(int ecpm) {
        // Reports the win at most once and only after onAdPre; for example, onAdPre(5) followed by
        // onAdPre(7) sends only 5.
        if (adReady && !winReported) {
            winReported = true;
            BiddingUtil.onBiddingResult(nativeResponse, ecpm, true);
        }
    }

    private void reportExposure() {
        if (monitorListener != null) {
            // An exposure before onAdPre neither reports nor sets the flag, so a later one can
            // still be sent.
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
     * Dropping the ad data makes render do nothing and stops forwarding show and click events to
     * it; monitor events are still sent.
     */
    private void releaseDrawData() {
        drawAdData = null;
    }

    public void loadDraw() {
        // The manager is created on the first load and reused on later calls of the same loader.
        if (nativeManager == null) {
            nativeManager = new BaiduNativeManager(requestParams.getActivity(), requestParams.getAdPosId());
        }

        // The activity's default display size in pixels becomes the requested ad size; for
        // example, a 1080 by 2340 screen gives width 1080 and height 2340.
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) requestParams.getActivity().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        int w = dm.widthPixels;
        int h = dm.heightPixels;
        RequestParameters requestParameters = new RequestParameters.Builder().setWidth(w).setHeight(h).downloadAppConfirmPolicy(1).build();

        nativeManager.loadPortraitVideoAd(requestParameters, new BaiduNativeManager.PortraitVideoAdListener() {
            @Override
            public void onNativeFail(int arg0, String arg1) {
                // Reads adn once into a local, so the null check and the call use the same
                // reference.
                IAdn adnListener = adn;
                if (adnListener != null) {
                    adnListener.on3rdSdkFail(new MeituAdException(-2106, "code=" + arg0 + ",message=" + arg1));
                }
            }

            @Override
            public void onNativeLoad(List<NativeResponse> nativeResponseList) {
                // A null or empty list, or a null first element, is reported as "no ad" with code
                // -2106.
                if (nativeResponseList != null && !nativeResponseList.isEmpty()) {
                    nativeResponse = nativeResponseList.get(0);
                    if (null != nativeResponse) {
                        // The ECPM level comes from the response through BiddingUtil.
                        drawAdData = new DrawAdDataImpl(BiddingUtil.getECPMLevel(nativeResponse));
                        // Extra info is attached only when the response has a non-empty title; the
                        // brand name and both logo URLs are copied along with it.
                        if (nativeResponse != null && !TextUtils.isEmpty(nativeResponse.getTitle())) {
                            DrawAdData.ExtraInfo addInfo = new DrawAdData.ExtraInfo();
                            addInfo.setTitle(nativeResponse.getTitle());
                            addInfo.setBrandName(nativeResponse.getBrandName());
                            addInfo.setSourceLogo(nativeResponse.getBaiduLogoUrl());
                            addInfo.setLogo(nativeResponse.getAdLogoUrl());
                            drawAdData.setExtraInfo(addInfo);
                        }

                        drawAdData.setNotifyListener(new DrawAdDataNotifyListener() {
                            @Override
                            public void render(final View drawAdView, List<View> clickViews) {
                                // After onDestroy the ad data is null, and render does nothing.
                                if (null != drawAdData) {
                                    videoView = new FeedPortraitVideoView(requestParams.getActivity());
                                    videoView.setUseDownloadFrame(true);
                                    // Pauses the video while the SDK's download window is open and
                                    // resumes it when the window closes.
                                    nativeResponse.setAdPrivacyListener(new NativeResponse.AdDownloadWindowListener() {
                                        @Override
                                        public void adDownloadWindowShow() {
                                            videoView.pause();
                                        }

                                        @Override
                                        public void adDownloadWindowClose() {
                                            videoView.resume();
                                        }

                                        @Override
                                        public void onADPermissionShow() {
                                        }

                                        @Override
                                        public void onADPermissionClose() {
                                        }

                                        @Override
                                        public void onADPrivacyClick() {
                                        }
                                    });
                                    // The view is set on the ad data before interaction
                                    // registration and before playback starts.
                                    drawAdData.setDrawAdView(videoView);
                                    // Exposure and clicks are tracked on the video view, with the
                                    // host's click views as the clickable areas.
                                    nativeResponse.registerViewForInteraction(videoView, clickViews, null, new NativeResponse.AdInteractionListener() {
                                        @Override
                                        public void onADExposed() {
                                            if (null != drawAdData && null != videoView) {
                                                drawAdData.onAdShow(videoView);
                                            }
                                            reportExposure();
                                        }

                                        @Override
                                        public void onADExposureFailed(int reason) {
                                        }

                                        @Override
                                        public void onAdClick() {
                                            if (null != drawAdData && null != videoView) {
                                                drawAdData.onAdClick(videoView);
                                            }
                                            reportClick();
                                        }

                                        @Override
                                        public void onADStatusChanged() {
                                        }

                                        @Override
                                        public void onAdUnionClick() {
                                        }
                                    });

                                    // Every playback callback is a no-op.
                                    videoView.setFeedPortraitListener(
                                            new IFeedPortraitListener() {
                                                @Override
                                                public void playResume() {
                                                }

                                                @Override
                                                public void playPause() {
                                                }

                                                @Override
                                                public void playCompletion() {
                                                }

                                                @Override
                                                public void playRenderingStart() {
                                                }

                                                @Override
                                                public void pauseBtnClick() {
                                                }

                                                @Override
                                                public void playError() {
                                                }
                                            });

                                    // The video gets its data before play starts, and render
                                    // success is reported only after play has been called.
                                    videoView.setAdData(nativeResponse);
                                    videoView.setCanClickVideo(true);
                                    videoView.play();
                                    drawAdData.onRenderSuccess(videoView);
                                }
                            }

                            @Override
                            public void onBiddingFailed() {
                                // 竞价失败上报
                                BiddingUtil.onBiddingResult(nativeResponse, 0, false);
                            }

                            @Override
                            public void play()
                            {
                            }

                            @Override
                            public void pause()
                            {
                            }

                            @Override
                            public void resume()
                            {
                            }

                            @Override
                            public void onAdPre(int ECPMLevel) {
                                // Sets ready before reporting, so reportEcpm sends the win on the
                                // first call.
                                adReady = true;
                                reportEcpm(ECPMLevel);
                            }

                            @Override
                            public void onDestroy()
                            {
                                releaseDrawData();
                            }
                        });

                        // The host receives the ad data before any video view exists; the view is
                        // created only when render is called.
                        if (adn != null) {
                            adn.on3rdSdkSucc(drawAdData);
                        }
                    } else {
                        if (adn != null) {
                            adn.on3rdSdkFail(new MeituAdException(-2106, "no ad"));
                        }
                    }
                } else {
                    if (adn != null) {
                        adn.on3rdSdkFail(new MeituAdException(-2106, "no ad"));
                    }
                }
            }

            // 广告点击事件
            @Override
            public void onAdClick() {
                // Clicks from this load listener are forwarded the same way as those from the
                // interaction listener, and each path sends its own monitor click.
                if (null != drawAdData && null != videoView) {
                    drawAdData.onAdClick(videoView);
                }
                reportClick();
            }

            @Override
            public void onVideoDownloadSuccess() {
            }

            @Override
            public void onVideoDownloadFailed() {
            }

            @Override
            public void onLpClosed() {
            }

            @Override
            public void onNoAd(int arg0, String arg1) {
                // No-fill is reported with the same -2106 code as a load failure, unlike in
                // BannerAdLoader.
                IAdn adnListener = adn;
                if (adnListener != null) {
                    adnListener.on3rdSdkFail(new MeituAdException(-2106, "code=" + arg0 + ",message=" + arg1));
                }
            }
        });
    }
}
