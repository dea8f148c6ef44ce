/*
 * Loads each ad format by running an AdRequest for the slot and routing the returned bid. Every
 * format except reward follows the same path. A bid without an impression or creative fails with
 * 2004. A bid that ConvertUtils cannot convert fails with -2003. A bean with no priority list is
 * handed to BidResponseConverter. A bean whose ad kind matches the format's fixed number goes to a
 * new BiddingManager, and any other kind fails with -2008. Failures reach the caller's listener
 * only when it is non-null. Reward loading is delegated entirely to a separate reward video
 * loader.
 */
package com.renvozo.openad.ads;

import android.app.Activity;
import android.view.ViewGroup;

import com.renvozo.openad.ads.reward.MeituRewardVideoAD;
import com.renvozo.openad.ads.thirdsdk.bean.BaseAdResponseBean;
import com.renvozo.openad.ads.thirdsdk.bidding.BiddingManager;
import com.renvozo.openad.common.util.ConvertUtils;
import com.renvozo.openad.common.util.LogUtils;
import com.renvozo.openad.data.MeituAdException;
import com.renvozo.openad.data.SdkContext;
import com.renvozo.openad.data.bean.MtAdSlot;
import com.renvozo.openad.data.bean.pb.SdkBidResponseOuterClass.SdkBidResponse;
import com.renvozo.openad.data.bid.BidResponseConverter;
import com.renvozo.openad.data.callback.BannerAdListener;
import com.renvozo.openad.data.callback.DrawAdListener;
import com.renvozo.openad.data.callback.InfoFlowAdListener;
import com.renvozo.openad.data.callback.InteractionAdListener;
import com.renvozo.openad.data.callback.PatchAdListener;
import com.renvozo.openad.data.callback.RewardVideoAdListener;
import com.renvozo.openad.data.callback.SplashAdListener;
import com.renvozo.openad.data.core.MeituAdTemplate;

public class DefaultAdTemplate implements MeituAdTemplate {

    /**
     * Splash is the only format that uses the timeout and container view, and only on the bidding
     * path; the converter path receives just the listener.
     */
    @Override
    public void loadSplash(final MtAdSlot slot, final SplashAdListener splashAdListener, final int timeout,  final Activity activity,final ViewGroup view) {
        // The context comes from the SdkContext singleton. If it or the slot is null, AdRequest
        // returns without calling back, so the splash listener hears nothing at all.
        new AdRequest(SdkContext.getInstance().getContext(), slot, new AdRequest.Callback2() {
            @Override
            public void onCompleted(SdkBidResponse bid) {
                LogUtils.d("[AdNetwork] onCompleted(). bid == null :" + (bid == null));
                // The impression must be present before its creative is read. A bid lacking either
                // is treated like a missing bid (2004) and sent through this callback's own
                // onFailed, so the listener sees one failure path.
                if (bid == null || !bid.hasImpression() || !bid.getImpression().hasCreative()) {
                    onFailed(new MeituAdException(2004, "Ad data is null."));
                    return;
                }

                BaseAdResponseBean responseBean = ConvertUtils.convert2BaseAdModel(bid);  //将聚合数据转成内部的数据，方便渲染使用
                if (responseBean == null) {
                    if (LogUtils.isEnabled) {
                        LogUtils.d("[AdNetwork] onCompleted(). responseBean is null.");
                    }
                    // -2003 marks a complete bid that conversion rejected, distinct from 2004 for
                    // an empty bid, so callers can tell the two apart by code.
                    onFailed(new MeituAdException(-2003, "ad data not valide."));
                    return;
                }

                //sdk 列表为空时走默认逻辑
                if (!responseBean.hasPriorityList()) {
                    LogUtils.d("[AdNetwork] onCompleted(), sdk list is null, use mt conduct logic");
                    // The converter works from the raw bid, not the converted bean, and reports
                    // straight to the listener. The ad kind is not checked on this path.
                    new BidResponseConverter(bid).loadAd(splashAdListener);
                    return;
                }


                // Splash accepts only ad kind 1, and that same number is passed to BiddingManager.
                if (responseBean.getAdKind() == 1) {
                    LogUtils.flow("[AdNetwork] config is right, will get ad by sdk.");
                    BiddingManager biddingManager = new BiddingManager();
                    // Only splash forwards its container view and the caller's timeout; every
                    // other format here passes null and 0.
                    biddingManager.load(activity, view, splashAdListener, 1, responseBean.getMtSdkBean(), slot, timeout, responseBean.getNormalLinkMonitor(), responseBean.getRenderType());

                } else {
                    LogUtils.d("[AdNetwork] onCompleted(). adkinkd not match." + "responseBean:" + responseBean.toString());
                    onFailed(new MeituAdException(-2008, "ad data not valide."));
                }
            }

            @Override
            public void onFailed(MeituAdException e) {
                LogUtils.d("[AdNetwork] onFailed(). e:" + (e == null ? "null" : e.toString()));
                if (splashAdListener != null) {
                    splashAdListener.onAdLoadFailed(e);
                }
            }
        }).execute();
    }

    @Override
    public void loadPatchAd(MtAdSlot slot, Activity activity, PatchAdListener patchListener) {
        // slot, activity and patchListener are captured by the anonymous callback; they are
        // effectively final, though not declared final.
        new AdRequest(SdkContext.getInstance().getContext(), slot, new AdRequest.Callback2() {
            @Override
            public void onCompleted(SdkBidResponse bid) {
                if (LogUtils.isEnabled) {
                    LogUtils.d("  loadPatchAd onCompleted(). bid == null :" + (bid == null));
                }
                // Checked before conversion, so ConvertUtils only sees bids that carry a creative.
                if (bid == null || !bid.hasImpression() || !bid.getImpression().hasCreative()) {
                    onFailed(new MeituAdException(2004, "Ad data is null."));
                    return;
                }

                BaseAdResponseBean responseBean = ConvertUtils.convert2BaseAdModel(bid);  //将聚合数据转成内部的数据，方便渲染使用
                if (responseBean == null) {
                    LogUtils.d("[AdNetwork] loadPatchAd onCompleted(). responseBean is null.");
                    onFailed(new MeituAdException(-2003, "ad data not valide."));
                    return;
                }

                //sdk 列表为空时走默认逻辑
                if (!responseBean.hasPriorityList()) {
                    LogUtils.d("[AdNetwork] loadPatchAd onCompleted(), sdk list is null, use mt conduct logic");
                    new BidResponseConverter(bid).loadAd(patchListener);
                    return;
                }


                // Patch ads require kind 10. For example, a bean of kind 3 ends in -2008 here even
                // though loadBanner would accept it.
                if (responseBean.getAdKind() == 10) {
                    BiddingManager biddingManager = new BiddingManager();
                    biddingManager.load(activity, null, patchListener, 10, responseBean.getMtSdkBean(), slot, 0, responseBean.getNormalLinkMonitor(), responseBean.getRenderType());

                } else {
                    LogUtils.d(" loadPatchAd onCompleted(). adkinkd not match." + "responseBean:" + responseBean.toString());
                    onFailed(new MeituAdException(-2008, "ad data not valide."));
                }
            }

            @Override
            public void onFailed(MeituAdException e) {
                LogUtils.d("  loadDrawVideo onFailed().  :" + (e == null ? "null" : e.toString()));
                // With a null listener, failures are dropped silently; the converter and bidding
                // paths report to this same listener object.
                if (patchListener != null) {
                    patchListener.onAdLoadFailed(e);
                }
            }
        }).execute();
    }

    @Override
    public void loadReward(final MtAdSlot slot, Activity activity, final RewardVideoAdListener rewardVideoAdListener) {
        // Reward video skips AdRequest and the kind check here. A new loader is created per call
        // and receives the activity, slot and listener directly.
        new MeituRewardVideoAD().loadRewardVideoAD(activity, slot, rewardVideoAdListener);
    }

    @Override
    public void loadInterstitial(MtAdSlot slot, Activity activity, final InteractionAdListener bannerAdListener) {
        // Every outcome below ends at bannerAdListener, through BidResponseConverter,
        // BiddingManager or onFailed.
        new AdRequest(SdkContext.getInstance().getContext(), slot, new AdRequest.Callback2() {
            @Override
            public void onCompleted(SdkBidResponse bid) {
                if (LogUtils.isEnabled) {
                    LogUtils.d("  loadFeed onCompleted(). bid == null :" + (bid == null));
                }
                if (bid == null || !bid.hasImpression() || !bid.getImpression().hasCreative()) {
                    onFailed(new MeituAdException(2004, "Ad data is null."));
                    return;
                }

                BaseAdResponseBean responseBean = ConvertUtils.convert2BaseAdModel(bid);  //将聚合数据转成内部的数据，方便渲染使用
                if (responseBean == null) {
                    LogUtils.d("[AdNetwork] loadFeed onCompleted(). responseBean is null.");
                    onFailed(new MeituAdException(-2003, "ad data not valide."));
                    return;
                }

                //sdk 列表为空时走默认逻辑
                if (!responseBean.hasPriorityList()) {
                    LogUtils.d("[AdNetwork] loadFeed onCompleted(), sdk list is null, use mt conduct logic");
                    new BidResponseConverter(bid).loadAd(bannerAdListener);
                    return;
                }

                // Interstitial requires kind 4; the converter path above is taken before this
                // check and never sees it.
                if (responseBean.getAdKind() == 4) {
                    BiddingManager biddingManager = new BiddingManager();
                    biddingManager.load(activity, null, bannerAdListener, 4, responseBean.getMtSdkBean(), slot, 0, responseBean.getNormalLinkMonitor(), responseBean.getRenderType());
                } else {
                    LogUtils.d(" loadFeed onCompleted(). adkinkd not match." + "responseBean:" + responseBean.toString());
                    // -2008 marks a kind mismatch, separate from -2003 for a failed conversion and
                    // 2004 for an empty bid.
                    onFailed(new MeituAdException(-2008, "ad data not valide."));
                }
            }

            @Override
            public void onFailed(MeituAdException e) {
                // Only the log is gated on LogUtils.isEnabled; the listener is notified either
                // way.
                if (LogUtils.isEnabled) {
                    LogUtils.d("  loadFeed onFailed().  :" + (e == null ? "null" : e.toString()));
                }

                if (bannerAdListener != null) {
                    bannerAdListener.onAdLoadFailed(e);
                }
            }
        }).execute();
    }

    @Override
    public void loadInfoFlow(MtAdSlot slot, Activity activity, final InfoFlowAdListener bannerAdListener) {
        // Same flow as the other formats, differing only in listener type and accepted kind.
        new AdRequest(SdkContext.getInstance().getContext(), slot, new AdRequest.Callback2() {
            @Override
            public void onCompleted(SdkBidResponse bid) {
                if (LogUtils.isEnabled) {
                    LogUtils.d("  loadFeed onCompleted(). bid == null :" + (bid == null));
                }
                if (bid == null || !bid.hasImpression() || !bid.getImpression().hasCreative()) {
                    onFailed(new MeituAdException(2004, "Ad data is null."));
                    return;
                }
                BaseAdResponseBean responseBean = ConvertUtils.convert2BaseAdModel(bid);  //将聚合数据转成内部的数据，方便渲染使用
                if (responseBean == null) {
                    LogUtils.d("[AdNetwork] loadFeed onCompleted(). responseBean is null.");
                    onFailed(new MeituAdException(-2003, "ad data not valide."));
                    return;
                }

                //sdk 列表为空时走默认逻辑
                if (!responseBean.hasPriorityList()) {
                    LogUtils.d("[AdNetwork] loadFeed onCompleted(), sdk list is null, use mt conduct logic");
                    new BidResponseConverter(bid).loadAd(bannerAdListener);
                    return;
                }

                // Info flow requires kind 6.
                if (responseBean.getAdKind() == 6) {
                    BiddingManager biddingManager = new BiddingManager();
                    // A new BiddingManager is created per request and this template keeps no
                    // reference to it.
                    biddingManager.load(activity, null, bannerAdListener, 6, responseBean.getMtSdkBean(), slot, 0, responseBean.getNormalLinkMonitor(), responseBean.getRenderType());
                } else {
                    LogUtils.d(" loadFeed onCompleted(). adkinkd not match." + "responseBean:" + responseBean.toString());
                    onFailed(new MeituAdException(-2008, "ad data not valide."));
                }
            }

            @Override
            public void onFailed(MeituAdException e) {
                LogUtils.d("  loadFeed onFailed().  :" + (e == null ? "null" : e.toString()));

                if (bannerAdListener != null) {
                    bannerAdListener.onAdLoadFailed(e);
                }
            }
        }).execute();
    }

    @Override
    public void loadBanner(MtAdSlot slot, Activity activity,final BannerAdListener bannerAdListener) {
        new AdRequest(SdkContext.getInstance().getContext(), slot, new AdRequest.Callback2() {
            @Override
            public void onCompleted(SdkBidResponse bid) {
                if (LogUtils.isEnabled) {
                    LogUtils.d("  loadBanner onCompleted(). bid == null :" + (bid == null));
                }
                if (bid == null || !bid.hasImpression() || !bid.getImpression().hasCreative()) {
                    onFailed(new MeituAdException(2004, "Ad data is null."));
                    return;
                }

                BaseAdResponseBean responseBean = ConvertUtils.convert2BaseAdModel(bid);  //将聚合数据转成内部的数据，方便渲染使用
                if (responseBean == null) {
                    if (LogUtils.isEnabled) {
                        LogUtils.d("onCompleted(). responseBean is null.");
                    }
                    onFailed(new MeituAdException(-2003, "ad data not valide."));
                    return;
                }

                //sdk 列表为空时走默认逻辑
                if (!responseBean.hasPriorityList()) {
                    LogUtils.d("[AdNetwork] onCompleted(), sdk list is null, use mt conduct logic");
                    // The banner listener is given to the converter directly, so on this path
                    // success is reported by the converter, not by this callback.
                    new BidResponseConverter(bid).loadAd(bannerAdListener);
                    return;
                }

                // Banner requires kind 3.
                if (responseBean.getAdKind() == 3) {
                    BiddingManager biddingManager = new BiddingManager();
                    biddingManager.load(activity, null, bannerAdListener, 3, responseBean.getMtSdkBean(), slot, 0, responseBean.getNormalLinkMonitor(), responseBean.getRenderType());
                } else {
                    LogUtils.d(" loadBanner onCompleted(). adkinkd not match." + "responseBean:" + responseBean.toString());
                    onFailed(new MeituAdException(-2008, "ad data not valide."));
                }
            }

            @Override
            public void onFailed(MeituAdException e) {
                LogUtils.d("loadBanner onFailed().  :" + (e == null ? "null" : e.toString()));

                if (bannerAdListener != null) {
                    bannerAdListener.onAdLoadFailed(e);
                }
            }
        }).execute();
    }

    @Override
    public void loadDrawVideoAd(MtAdSlot slot, Activity activity,final DrawAdListener drawAdListener) {
        // Draw video runs through the same AdRequest and conversion steps as the other formats.
        new AdRequest(SdkContext.getInstance().getContext(), slot, new AdRequest.Callback2() {
            @Override
            public void onCompleted(SdkBidResponse bid) {
                if (LogUtils.isEnabled) {
                    LogUtils.d("  loadDrawVideo onCompleted(). bid == null :" + (bid == null));
                }
                if (bid == null || !bid.hasImpression() || !bid.getImpression().hasCreative()) {
                    onFailed(new MeituAdException(2004, "Ad data is null."));
                    return;
                }

                BaseAdResponseBean responseBean = ConvertUtils.convert2BaseAdModel(bid);  //将聚合数据转成内部的数据，方便渲染使用
                if (responseBean == null) {
                    LogUtils.d("[AdNetwork] loadDrawVideo onCompleted(). responseBean is null.");
                    onFailed(new MeituAdException(-2003, "ad data not valide."));
                    return;
                }

                //sdk 列表为空时走默认逻辑
                if (!responseBean.hasPriorityList()) {
                    LogUtils.d("[AdNetwork] loadDrawVideo onCompleted(), sdk list is null, use mt conduct logic");
                    new BidResponseConverter(bid).loadAd(drawAdListener);
                    return;
                }


                // Draw video requires kind 12. Each format checks its own number at this point and
                // passes the same number to BiddingManager.load, so the two must stay equal.
                if (responseBean.getAdKind() == 12) {
                    BiddingManager biddingManager = new BiddingManager();
                    biddingManager.load(activity, null, drawAdListener, 12, responseBean.getMtSdkBean(), slot, 0, responseBean.getNormalLinkMonitor(), responseBean.getRenderType());
                } else {
                    LogUtils.d(" loadFeed onCompleted(). adkinkd not match." + "responseBean:" + responseBean.toString());
                    onFailed(new MeituAdException(-2008, "ad data not valide."));
                }
            }

            @Override
            public void onFailed(MeituAdException e) {
                LogUtils.d("  loadDrawVideo onFailed().  :" + (e == null ? "null" : e.toString()));
                // Failures from AdRequest and from the checks above all end here.
                if (drawAdListener != null) {
                    drawAdListener.onAdLoadFailed(e);
                }
            }
        }).execute();
    }


}
