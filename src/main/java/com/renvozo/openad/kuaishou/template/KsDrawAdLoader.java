/*
 * Requests one Kuaishou draw ad and wraps the first result in a DrawAdDataImpl carrying its eCPM
 * level, which is passed to the IAdn. A null or empty result fails with 2004 and an SDK error
 * fails with -2106. Rendering is deferred: each render call on the wrapper creates the draw view,
 * attaches the interaction listener and calls onRenderSuccess. The winning-bid report and the
 * exposure event wait for onAdPre and are each sent at most once.
 */
package com.renvozo.openad.kuaishou.template;

import android.view.View;

import androidx.annotation.Nullable;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsDrawAd;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsScene;
import com.renvozo.openad.ads.draw.DrawAdDataImpl;
import com.renvozo.openad.ads.inner.listener.DrawAdDataNotifyListener;
import com.renvozo.openad.ads.thirdsdk.adn.interfaces.IAdn;
import com.renvozo.openad.ads.thirdsdk.bean.AdRequestParams;
import com.renvozo.openad.data.MeituAdException;
import com.renvozo.openad.data.analyze.OnMonitEventListener;

import ksutil.KsAdHelper;

import java.util.List;

public class KsDrawAdLoader extends KsAdLoader {
    /**
     * Fixed when the loader is built; it is null when no network is given, and then click and
     * exposure events are not sent.
     */
    private final OnMonitEventListener monitorListener;
    private KsDrawAd drawAd;
    /**
     * Replaced on every render call; click and show events pass the most recently created view.
     */
    private View drawView;
    private DrawAdDataImpl drawAdData;
    private boolean reported;
    private boolean exposed;
    private boolean preReady;

    public KsDrawAdLoader(AdRequestParams requestParams, IAdn adNetwork) {
        super(requestParams, adNetwork);
        monitorListener = adNetwork !=null ? adNetwork.getReportBean() :null;
    }

    /**
     * Sends the winning bid at most once, and only after onAdPre.
     */
    private void reportAdPre(int ad_preference) {
        if (preReady && !reported) {
            reported = true;
            KsAdHelper.reportBidResult(drawAd, ad_preference, true);
        }
    }

    private void notifyClicked(){
        if (monitorListener != null) {
            monitorListener.onClicked("kuaishou");
        }
    }

    private void notifyExposure(){
        if (monitorListener != null && preReady && !exposed) {
            monitorListener.onRenderExposured("kuaishou");
            exposed = true;
        }
    }
    
    public void loadDrawAd3() {
        // Long.parseLong throws NumberFormatException for a null or non-numeric position id,
        // before the SDK is called and without any failure callback.
        KsScene scene = new KsScene.Builder(Long.parseLong(requestParams.getAdPosId()))
                .adNum(1) // 请求广告数量
                .build();

        KsAdSDK.getLoadManager().loadDrawAd(scene, new KsLoadManager.DrawAdListener() {
            @Override
            public void onDrawAdLoad(@Nullable List<KsDrawAd> list) {
                if (list != null && !list.isEmpty()) {
                    // Only the first ad is used; a null first element fails with the same 2004
                    // error as an empty list.
                    drawAd = list.get(0);
                    if (drawAd != null) {
                        // The wrapper is built from the ad's eCPM level; its notify listener does
                        // the rendering later.
                        drawAdData = new DrawAdDataImpl(KsAdHelper.getEcpmLevel(drawAd));
                        drawAdData.setNotifyListener(new DrawAdDataNotifyListener() {
                            @Override
                            public void onAdPre(int ad_preference) {
                                // Must be set before reportAdPre, because reportAdPre checks it.
                                preReady = true;
                                reportAdPre(ad_preference);
                            }

                            @Override
                            public void onBiddingFailed() {
                                // Reports a loss with preference 0 on each call; the reported flag
                                // is neither checked nor set.
                                KsAdHelper.reportBidResult(drawAd,0,false);
                            }

                            @Override
                            public void pause() {
                            }

                            @Override
                            public void play() {
                            }

                            @Override
                            public void resume() {
                            }

                            @Override
                            public void onDestroy() {
                            }

                            @Override
                            public void render(View view, List<View> views) {
                                if (drawAdData != null && drawAd != null) {
                                    // A new view is taken from the request's activity on each
                                    // render, and the ad's interaction listener is replaced with
                                    // one that refers to that view.
                                    drawView = drawAd.getDrawView(requestParams.getActivity());
                                    drawAd.setAdInteractionListener(new KsDrawAd.AdInteractionListener() {
                                        @Override
                                        public void onAdClicked() {
                                            if (drawAdData != null) {
                                                drawAdData.onAdClick(drawView);
                                            }
                                            notifyClicked();
                                        }

                                        @Override
                                        public void onAdShow() {
                                            if (drawAdData != null) {
                                                drawAdData.onAdShow(drawView);
                                            }
                                            // The monitor exposure is sent only once and only
                                            // after onAdPre; the wrapper's onAdShow runs on every
                                            // show.
                                            notifyExposure();
                                        }

                                        @Override
                                        public void onVideoPlayStart() {
                                            
                                        }

                                        @Override
                                        public void onVideoPlayPause() {
                                            
                                        }

                                        @Override
                                        public void onVideoPlayResume() {
                                            
                                        }

                                        @Override
                                        public void onVideoPlayEnd() {
                                            
                                        }

                                        @Override
                                        public void onVideoPlayError() {
                                            
                                        }
                                    });
                                    // onRenderSuccess receives the view created in this call.
                                    drawAdData.onRenderSuccess(drawView);
                                }
                            }
                        });
                        if (adNetwork != null) {
                            // The wrapper is handed over before any view exists; the view is
                            // created only when render is called.
                            adNetwork.on3rdSdkSucc(drawAdData);
                        }
                    } else {
                        if (adNetwork != null) {
                            adNetwork.on3rdSdkFail(new MeituAdException(2004, "ad data is null"));
                        }
                    }
                } else {
                    if (adNetwork != null) {
                        adNetwork.on3rdSdkFail(new MeituAdException(2004, "ad data is null"));
                    }
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (adNetwork != null) {
                    // The SDK code and message go into a -2106 exception; this loader keeps
                    // adNetwork after an error.
                    adNetwork.on3rdSdkFail(new MeituAdException(-2106, "code=" + errorCode + ", message=" + errorMessage));
                }
            }
        });
    }
}
