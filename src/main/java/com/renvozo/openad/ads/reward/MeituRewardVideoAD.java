/*
 * Loads a reward video ad. loadRewardVideoAD checks the network, keeps the slot, orientation,
 * callback and a weak reference to the activity, then passes the slot to load. The onAdLoaded and
 * onAdFaild overrides handle the outcome. onAdLoaded accepts only ad kind 11 and takes one of
 * three paths: a priority list goes to BiddingManager, render type 2 builds a
 * RewardVideoAdDataImpl here, and anything else goes to BidResponseConverter. Failures, including
 * a wrong ad kind, reach the app through onAdLoadFailed.
 */
package com.renvozo.openad.ads.reward;

import android.app.Activity;

import com.bumptech.glide.Glide;
import com.renvozo.openad.ads.BaseAdLoader;
import com.renvozo.openad.ads.reward.model.RewardAdModel;
import com.renvozo.openad.ads.reward.module.player.preload.RewardPreloader;
import com.renvozo.openad.ads.thirdsdk.bean.BaseAdResponseBean;
import com.renvozo.openad.ads.thirdsdk.bidding.BiddingManager;
import com.renvozo.openad.common.util.ConvertUtils;
import com.renvozo.openad.common.util.LogUtils;
import com.renvozo.openad.common.util.NetUtils;
import com.renvozo.openad.data.MeituAdException;
import com.renvozo.openad.data.SdkContext;
import com.renvozo.openad.data.bean.MtAdSlot;
import com.renvozo.openad.data.bean.pb.SdkBidResponseOuterClass;
import com.renvozo.openad.data.callback.RewardVideoAdListener;
import com.renvozo.openad.data.bid.BidResponseConverter;
import com.renvozo.openad.data.core.AdDataFactory;

import java.lang.ref.WeakReference;

public class MeituRewardVideoAD extends BaseAdLoader {

    private RewardVideoAdListener mRewardVideoAdCallback;
    /**
     * Weak, so a pending load does not stop the activity from being collected.
     */
    private WeakReference<Activity> activityWeakReference;
    @MtAdSlot.MTOrientation
    private int mOrientation;
    private MtAdSlot adSlot;

    /**
     * mtAdSlot must not be null, because getOrientation is called before any check. The callback
     * and orientation are stored first, but the slot and activity are stored only when online.
     * Offline, the call fails at once with -1004 and load is never called.
     */
    public void loadRewardVideoAD(Activity activity, MtAdSlot mtAdSlot, RewardVideoAdListener mRewardVideoAdCallback) {
        this.mRewardVideoAdCallback = mRewardVideoAdCallback;
        this.mOrientation = mtAdSlot.getOrientation();
        if (NetUtils.isConnectNet(SdkContext.getInstance().getContext())) {
            adSlot=mtAdSlot;
            this.activityWeakReference = new WeakReference<>(activity);
            load(mtAdSlot);
        } else {
            if (this.mRewardVideoAdCallback != null) {
                this.mRewardVideoAdCallback.onAdLoadFailed(
                        new MeituAdException(-1004, "has no net."));
            }
        }
    }

    @Override
    protected void onAdFaild(MeituAdException exception) {
        LogUtils.e("onAdFaild.", exception);
        if (this.mRewardVideoAdCallback != null) {
            this.mRewardVideoAdCallback.onAdLoadFailed(exception);
        }
    }

    @Override
    protected void onAdLoaded(SdkBidResponseOuterClass.SdkBidResponse response) {
        LogUtils.d("onAdLoaded.");
        // If the activity is gone, the result is dropped with no callback at all, neither a load
        // nor a failure.
        if (activityWeakReference == null || activityWeakReference.get() == null) {
            LogUtils.d("onAdLoaded.activityWeakReference is empty,so return.");
            return;
        }

        BaseAdResponseBean bean = ConvertUtils.convert2BaseAdModel(response);
        LogUtils.d("reward=" + bean);
        if (bean.getAdKind() == 11) {
            if (bean.hasPriorityList()) {     //中标广告返回，需要上抛展示自己的
                // Uses the activity and the slot saved in loadRewardVideoAD, so it relies on that
                // call having run while online.
                BiddingManager biddingManager = new BiddingManager();
                biddingManager.load(activityWeakReference.get(), null, mRewardVideoAdCallback, 11, bean.getMtSdkBean(), adSlot, 0, bean.getNormalLinkMonitor(), bean.getRenderType());
            } else {
                if (bean.getRenderType() == 2) {    //自渲染，回调上层
                    meituRewardVideo(response);
                } else {   //第三方广告
                    // The converter gets the raw response, not the converted bean.
                    new BidResponseConverter(response).loadAd(mRewardVideoAdCallback);
                }
            }
        } else {
            onAdFaild(new MeituAdException(-2008, "ad data not valide."));
        }
    }


    /**
     * Does nothing without a callback. The model is built from the response through AdDataFactory
     * and ConvertUtils, with the orientation taken from the slot.
     */
    private void meituRewardVideo(SdkBidResponseOuterClass.SdkBidResponse sdkBidResponse) {
        if (mRewardVideoAdCallback != null) {
            RewardAdModel rewardAd = ConvertUtils.convert2ArRewardModel(
                    AdDataFactory.createAdData(2, sdkBidResponse));
            RewardVideoAdDataImpl mRewardVideoAdDataImpl = new RewardVideoAdDataImpl(rewardAd, mOrientation);
            //开始预缓存
            RewardPreloader.getInstance().preDownload(rewardAd.getVideoUrl(), mRewardVideoAdDataImpl);
            //预下载封面
            Glide.with(SdkContext.getInstance().getContext()).load(rewardAd.getCoverUrl()).preload();
            // Fires right after the video precache and cover preload start, without waiting for
            // either to finish.
            mRewardVideoAdCallback.onAdLoad(mRewardVideoAdDataImpl);
        }
    }


}
