/*
 * Builds a native ad request for a slot and, once load() runs it, routes the bid response to the
 * right loader. The constructor only wires an AdRequest to a callback; nothing is fetched until
 * load(). On completion the response is checked, converted to a BaseAdResponseBean, then loaded
 * directly through BidResponseConverter or through BiddingManager by ad kind. The two nested
 * adapters turn info-flow and banner results into the same MtUnionNativeAd callback, so the caller
 * sees one listener type.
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
import com.renvozo.openad.data.bean.MtUnionNativeAd;
import com.renvozo.openad.data.bean.pb.SdkBidResponseOuterClass;
import com.renvozo.openad.data.bid.BidResponseConverter;
import com.renvozo.openad.data.callback.BannerAdListener;
import com.renvozo.openad.data.callback.InfoFlowAdListener;
import com.renvozo.openad.data.core.banner.BannerAdData;
import com.renvozo.openad.data.core.infoflow.InfoFlowAdData;

public class MtNativeAd {
    public MtNativeAd(final Activity activity, final MtAdSlot params, final MtNativeAdListener listener) {
        // The request uses the SDK-wide context, not the activity; the activity is only handed to
        // BiddingManager later.
        mNative = new AdRequest(SdkContext.getInstance().getContext(), params, new AdRequest.Callback2() {

            @Override
            public void onCompleted(SdkBidResponseOuterClass.SdkBidResponse bidResponse) {
                LogUtils.d("[MtNativeAd] onCompleted");
                // A response with no impression, or an impression without a creative, fails early
                // with code 2004 before any conversion is tried.
                if (null == bidResponse || !bidResponse.hasImpression() || !bidResponse.getImpression().hasCreative()) {
                    onFailed(new MeituAdException(2004, "Ad data is null."));
                    return;
                }

                BaseAdResponseBean adModel = ConvertUtils.convert2BaseAdModel(bidResponse);
                // Stays null on every path that started an async load, so only the two mismatch
                // cases below reach onFailed.
                MeituAdException exception = null;
                if (null != adModel) {
                    // Without a priority list the ad is loaded straight from the bid response; the
                    // info-flow adapter is used here whatever the ad kind.
                    if (!adModel.hasPriorityList()) {
                        new BidResponseConverter(bidResponse).loadAd(new MtNativeAdInfoListener(listener));

                    } else {
                        // ad kind 6: info flow, ad kind 3: banner
                        if (adModel.getAdKind() == 6) {
                            BiddingManager biddingManager = new BiddingManager();
                            // The kind passed to load matches the branch, 6 here and 3 below, and
                            // each branch picks the adapter that fits its result type.
                            biddingManager.load(activity, null, new MtNativeAdInfoListener(listener), 6, adModel.getMtSdkBean(), params, 0, adModel.getNormalLinkMonitor(), adModel.getRenderType());
                        } else if (adModel.getAdKind() == 3) {
                            BiddingManager biddingManager = new BiddingManager();
                            biddingManager.load(activity, null, new MtNativeAdBannerListener(listener), 3, adModel.getMtSdkBean(), params, 0, adModel.getNormalLinkMonitor(), adModel.getRenderType());
                        } else {
                            exception = new MeituAdException(-2003, "ad kind not match");
                        }
                    }
                } else {
                    exception = new MeituAdException(-2003, "response bean is null");
                }
                if (null != exception) {
                    onFailed(exception);
                }
            }

            @Override
            public void onFailed(MeituAdException error) {
                if (null != listener) {
                    listener.onAdFaild(error);
                }
            }
        });
    }

    public void load() {
        mNative.execute();
    }

    /**
     * Forwards to the wrapped listener without a null check, so it must be built with a non-null
     * listener.
     */
    public static class MtNativeAdInfoListener implements InfoFlowAdListener {
        private MtNativeAdListener listener;

        public MtNativeAdInfoListener(MtNativeAdListener listener) {
            this.listener = listener;
        }

        @Override
        public void onAdLoadFailed(MeituAdException error) {
            this.listener.onAdFaild(error);
        }

        @Override
        public void onSuccess(InfoFlowAdData adData) {
            // Only the MtUnionNativeAd inside the info-flow data reaches the caller.
            this.listener.onAdLoaded(adData.getMtUnionNativeAd());
        }
    }

    public static class MtNativeAdBannerListener implements BannerAdListener {
        private MtNativeAdListener listener;

        public MtNativeAdBannerListener(MtNativeAdListener listener) {
            this.listener = listener;
        }

        @Override
        public void onAdLoadFailed(MeituAdException error) {
            this.listener.onAdFaild(error);
        }

        @Override
        public void onSuccess(BannerAdData adData) {
            this.listener.onAdLoaded(adData.getMtUnionNativeAd());
        }
    }


    /**
     * Created once in the constructor and run by each load() call.
     */
    protected AdRequest mNative;

    public interface MtNativeAdListener {
        /**
         * 广告请求成功
         */
        void onAdLoaded(MtUnionNativeAd ad);

        /**
         * 广告请求失败
         */
        void onAdFaild(MeituAdException error);

    }
}
