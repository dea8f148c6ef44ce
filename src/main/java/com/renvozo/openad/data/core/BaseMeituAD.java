/*
 * Base for the public ad entry points. The constructor wires an AdRequest whose callback turns a
 * bid response either into a third-party SDK load through BiddingManager or into a direct load of
 * the returned ad. load() runs that request. Responses lacking an impression or a creative, or
 * that fail conversion to a BaseAdResponseBean, are reported as failures. The third-party path
 * accepts only banner (kind 3) and info flow (kind 6). Both paths end at two private adapters,
 * which unwrap BannerAdData or InfoFlowAdData into the MtUnionNativeAd that MCustomAdListener
 * expects.
 */
package com.renvozo.openad.data.core;

import android.app.Activity;

import com.renvozo.openad.ads.AdRequest;
import com.renvozo.openad.ads.thirdsdk.bean.BaseAdResponseBean;
import com.renvozo.openad.ads.thirdsdk.bidding.BiddingManager;
import com.renvozo.openad.common.util.ConvertUtils;
import com.renvozo.openad.common.util.LogUtils;
import com.renvozo.openad.data.MeituAdException;
import com.renvozo.openad.data.SdkContext;
import com.renvozo.openad.data.bean.MtAdSlot;
import com.renvozo.openad.data.bean.pb.SdkBidResponseOuterClass;
import com.renvozo.openad.data.bid.BidResponseConverter;
import com.renvozo.openad.data.callback.BannerAdListener;
import com.renvozo.openad.data.callback.InfoFlowAdListener;
import com.renvozo.openad.data.callback.MCustomAdListener;
import com.renvozo.openad.data.core.banner.BannerAdData;
import com.renvozo.openad.data.core.infoflow.InfoFlowAdData;

import com.renvozo.openad.data.callback.AdLoadListener;

/**
 * description: SDK对外使用的API基类
 */
public abstract class BaseMeituAD {

    protected AdRequest mNative;

    protected BaseMeituAD(Activity activity,
                          MtAdSlot params,
                          MCustomAdListener listener)
    {
        // The request gets the SDK-wide context from SdkContext rather than the activity. The
        // activity is kept only so it can be handed to BiddingManager later.
        mNative = new AdRequest(SdkContext.getInstance().getContext(), params,
                new AdRequest.Callback2() {
                    @Override
                    public void onCompleted(SdkBidResponseOuterClass.SdkBidResponse response) {
                        // A missing response, impression or creative fails with the positive code
                        // 2004. Conversion failure uses -2003, and an unsupported kind uses -2008.
                        if (response == null || !response.hasImpression() ||
                                !response.getImpression().hasCreative()) {
                            onFailed(new MeituAdException(2004, "Ad data is null."));
                            return;
                        }

                        BaseAdResponseBean responseBean = ConvertUtils.convert2BaseAdModel(response);

                        if (responseBean == null) {
                            LogUtils.d("onCompleted(). responseBean is null");
                            onFailed(new MeituAdException(-2003,"ad data not right"));
                        } else {
                            // 是否有回填优先级的三方广告列表
                            if(responseBean.hasPriorityList()){
                                // 横幅(ad_kind=3)、信息流(ad_kind=6)
                                int sdkKind = responseBean.getAdKind();
                                // When a priority list is present, the ad kind selects the
                                // adapter: 6 wraps the listener for info flow and 3 wraps it for
                                // banner. Any other kind, for example 5, fails with -2008 before
                                // any BiddingManager is created.
                                AdLoadListener callback = null;
                                if(sdkKind == 6){
                                    // 信息流
                                    callback = new InfoCallback(listener);
                                }else if(sdkKind == 3){
                                    // 横幅
                                    callback = new BannerCallback(listener);
                                }else{
                                    onFailed(new MeituAdException(-2008,"sdk kind must be banner or info, current kind="+sdkKind));
                                    return;
                                }
                                LogUtils.d("loadCustomAd onCompleted(), kind="+sdkKind);
                                // A new BiddingManager is created for each response. It receives a
                                // null second argument, the chosen adapter, the kind, the
                                // configured SDK list, the slot, 0, the link monitor and the
                                // render type from the converted response.
                                BiddingManager biddingManager = new BiddingManager();
                                biddingManager.load(
                                        activity,
                                        null,
                                        callback,
                                        sdkKind,
                                        responseBean.getMtSdkBean(),
                                        params,
                                        0,
                                        responseBean.getNormalLinkMonitor(),
                                        responseBean.getRenderType());
                            }else{
                                // 没有三方广告列表，直接使用返回的广告数据
                                LogUtils.d("onCompleted(), sdk list is null");
                                // Without a priority list, the raw response is loaded directly and
                                // always through BannerCallback, whatever its ad kind, so success
                                // comes back as BannerAdData.
                                BidResponseConverter converter = new BidResponseConverter(response);
                                converter.loadAd(new BannerCallback(listener));
                            }
                        }

                    }

                    @Override
                    public void onFailed(MeituAdException e) {
                        // With a null listener, failures reported here go nowhere.
                        if (listener != null) {
                            listener.onAdLoadFailed(e);
                        }
                    }
                });

    }

    /**
     * Runs the request built in the constructor by calling execute. Its result arrives through the
     * Callback2 defined there.
     */
    public void load() {
        mNative.execute();
    }

    /**
     * Adapts InfoFlowAdListener to MCustomAdListener. On success it passes on the MtUnionNativeAd
     * held by the InfoFlowAdData, and it forwards failures unchanged.
     */
    private static class InfoCallback implements InfoFlowAdListener {

        private final MCustomAdListener customAdListener;

        public InfoCallback(MCustomAdListener customAdListener) {
            this.customAdListener = customAdListener;
        }

        @Override
        public void onAdLoadFailed(MeituAdException e) {
            customAdListener.onAdLoadFailed(e);
        }

        @Override
        public void onSuccess(InfoFlowAdData ad) {
            customAdListener.onAdLoadSucceed(ad.getMtUnionNativeAd());
        }

    }

    /**
     * Same adaptation for BannerAdListener: it unwraps the MtUnionNativeAd from the BannerAdData
     * and forwards failures unchanged.
     */
    private static class BannerCallback implements BannerAdListener {
        private final MCustomAdListener customAdListener;

        public BannerCallback(MCustomAdListener customAdListener) {
            this.customAdListener = customAdListener;
        }

        @Override
        public void onSuccess(BannerAdData ad) {
            customAdListener.onAdLoadSucceed(ad.getMtUnionNativeAd());
        }

        @Override
        public void onAdLoadFailed(MeituAdException e) {
            customAdListener.onAdLoadFailed(e);
        }

    }
}
