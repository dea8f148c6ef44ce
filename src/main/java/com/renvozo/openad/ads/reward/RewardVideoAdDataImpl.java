/*
 * Holds a reward video ad for the app in one of two modes. An own ad carries a RewardAdModel and
 * is shown by starting MeituRewardVideoActivity. A third-party ad has no model, and its showing is
 * handed to the RewardAdDataNotifyListener. Player or SDK events are posted on the main thread to
 * the app's interaction listener. Prepared and cached events that come before a listener is set
 * are remembered and replayed when one is set, and other early events are dropped. Bidding
 * outcomes come in through onAdPre and go to the notify listener.
 */
package com.renvozo.openad.ads.reward;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.renvozo.openad.ads.inner.listener.AdDataNotifyListener;
import com.renvozo.openad.ads.inner.listener.IBiddingECPM;
import com.renvozo.openad.ads.inner.listener.RewardAdDataNotifyListener;
import com.renvozo.openad.ads.inner.listener.SdkNotifyListener;
import com.renvozo.openad.ads.reward.model.RewardAdModel;
import com.renvozo.openad.ads.reward.view.MeituRewardVideoActivity;
import com.renvozo.openad.ads.thirdsdk.schedule.scheduleinfo.ScheduleInfoImpl;
import com.renvozo.openad.common.util.ContextUtils;
import com.renvozo.openad.common.util.LogUtils;
import com.renvozo.openad.common.util.ThreadUtils;
import com.renvozo.openad.common.util.TransferTempDataUtil;
import com.renvozo.openad.data.bean.MtAdSlot;
import com.renvozo.openad.data.bean.MtUnionNativeAd;
import com.renvozo.openad.data.core.reward.RewardVideoAdData;

public class RewardVideoAdDataImpl implements IBiddingECPM, SdkNotifyListener, RewardVideoAdData, RewardVideoAdData.RewardAdInteractionListener {

    /**
     * Set only when the matching event arrives with no listener. Neither flag is cleared, so each
     * later call to setRewardAdInteractionListener replays that event again.
     */
    private boolean isMediaPrepared;
    private boolean isVideoCached;
    //第三方广告的回调
    private RewardVideoAdData.RewardAdInteractionListener mRewardAdInteractionListener;
    //处理回调
    private RewardAdDataNotifyListener mAdDataNotifyListener;
    //方便显示激励广告。
    private RewardAdModel mAdRewardModel;
    /**
     * Stays 0 until setECPMLevel is called.
     */
    private float mECPMLevel;
    /**
     * True for the model constructor. With the boolean constructor the caller decides, and passing
     * true leaves the model null, so showRewardVideoAd reports -1001.
     */
    private boolean isMeituReward = false;
    @MtAdSlot.MTOrientation
    private int mOrientation;

    /**
     * 第三方广告初始化，广告数据为null
     *
     * @param isMeituReward
     */
    public RewardVideoAdDataImpl(boolean isMeituReward) {
        this.isMeituReward = isMeituReward;
    }

    public RewardVideoAdDataImpl(RewardAdModel rewardAdModel, @MtAdSlot.MTOrientation int mOrientation) {
        this.mAdRewardModel = rewardAdModel;
        this.mOrientation = mOrientation;
        this.isMeituReward = true;
    }


    /**
     * Reads the field once into a local so the check and the call use the same reference.
     * Listeners are not cleared.
     */
    @Override
    public void destroy() {
        AdDataNotifyListener adDataNotifyListener = this.mAdDataNotifyListener;
        if (adDataNotifyListener != null) {
            adDataNotifyListener.onDestroy();
        }
    }

    @Override
    public void setMtUnionNativeAd(MtUnionNativeAd mtUnionNativeAd) {
    }

    @Override
    public MtUnionNativeAd getMtUnionNativeAd() {
        return null;
    }

    @Override
    public float getECPMLevel() {
        return mECPMLevel;
    }

    /**
     * State 7 passes the id on, and state 8 reports a failed bid and then calls destroy. Any other
     * state, or a missing notify listener, does nothing here.
     */
    @Override
    public void onAdPre(@ScheduleInfoImpl.ScheduleState int state, int idString) {
        if (LogUtils.isEnabled) {
            LogUtils.d(" onAdPre.(null == mRewardAdDataNotifyListener):" + (mAdDataNotifyListener == null));
        }
        if (mAdDataNotifyListener != null) {
            if (state == 7) {
                mAdDataNotifyListener.onAdPre(idString);
            } else if (state == 8) {
                mAdDataNotifyListener.onBiddingFailed();
                destroy();
            }
        }
    }

    @Override
    public void setECPMLevel(float ecpm) {
        this.mECPMLevel = ecpm;
    }

    /**
     * The field is assigned first so that the replays reach the new listener, with prepared
     * replayed before cached. If the listener is null, the replays find no listener and set their
     * flags again.
     */
    @Override
    public void setRewardAdInteractionListener(RewardVideoAdData.RewardAdInteractionListener interactionListener) {
        this.mRewardAdInteractionListener = interactionListener;
        if (isMediaPrepared) {
            onVideoPrepared();
        }
        if (isVideoCached) {
            onVideoCached();
        }
        // Puts the same listener, even null, into the shared holder; the last instance to call
        // this overwrites any earlier one.
        RewardVideoDataHolder.getInstance().setInteractionListener(mRewardAdInteractionListener);
    }

    /**
     * The checks run in order: an invalid activity gives -1002, an own ad with no model gives
     * -1001, a third-party ad is handed to showReward, and anything else starts the activity. For
     * example, a third-party instance with no notify listener returns without showing anything or
     * calling back.
     */
    @Override
    public void showRewardVideoAd(Activity activity) {
        if (!ContextUtils.isActivityValid(activity)) {
            if (LogUtils.isEnabled) {
                LogUtils.d(" activity is not valide.");
            }
            if (mRewardAdInteractionListener != null) {
                mRewardAdInteractionListener.onError(-1002, "activity is not null or finishing.");
            }
            return;
        }
        if (mAdRewardModel == null && isMeituReward) {
            if (LogUtils.isEnabled) {
                LogUtils.d(" reward data is null ,please invoke loadData first.");
            }
            if (mRewardAdInteractionListener != null) {
                mRewardAdInteractionListener.onError(-1001, "reward data is null ,please invoke loadData first.");
            }
            return;
        }
        if (!isMeituReward) {
            if (LogUtils.isEnabled) {
                LogUtils.d(" third sdk reward show,(null == mRewardAdDataNotifyListener):" + (mAdDataNotifyListener == null));
            }
            if (mAdDataNotifyListener != null) {
                mAdDataNotifyListener.showReward(activity);
            }
            return;
        }
        Intent intent = new Intent(activity, MeituRewardVideoActivity.class);
        Bundle args = new Bundle();
        args.putSerializable("AD_REWARD_MODEL", mAdRewardModel);
        args.putInt("AD_REWARD_ORIENTATION", mOrientation);
        // The intent carries no extras; the model and orientation reach the activity only through
        // the bundle stored in TransferTempDataUtil.
        TransferTempDataUtil.getInstance().setData(args);
        activity.startActivity(intent);
    }

    //第三方广告的回调
    @Override
    public void onAdShow() {
        if (LogUtils.isEnabled) {
            LogUtils.d(" onAdShow.(null == mRewardAdInteractionListener):" + (mRewardAdInteractionListener == null));
        }
        if (mRewardAdInteractionListener != null) {
            ThreadUtils.runOnMainUI(new Runnable() {
                @Override
                public void run() {
                    if (mRewardAdInteractionListener != null) mRewardAdInteractionListener.onAdShow();
                }
            });
        }
    }

    /**
     * code and message are final so the anonymous Runnable can capture them.
     */
    @Override
    public void onError(final int code, final String message) {
        if (LogUtils.isEnabled) {
            LogUtils.d(" onError.(null == mRewardAdInteractionListener):" + (mRewardAdInteractionListener == null));
        }
        if (mRewardAdInteractionListener != null) {
            ThreadUtils.runOnMainUI(new Runnable() {
                @Override
                public void run() {
                    if (mRewardAdInteractionListener != null) mRewardAdInteractionListener.onError(code, message);
                }
            });
        }
    }

    @Override
    public void onAdClose() {
        if (LogUtils.isEnabled) {
            LogUtils.d(" onAdClose.(null == mRewardAdInteractionListener):" + (mRewardAdInteractionListener == null));
        }
        if (mRewardAdInteractionListener != null) {
            ThreadUtils.runOnMainUI(new Runnable() {
                @Override
                public void run() {
                    if (mRewardAdInteractionListener != null) mRewardAdInteractionListener.onAdClose();
                }
            });
        }
    }

    @Override
    public void onVideoComplete() {
        if (LogUtils.isEnabled) {
            LogUtils.d(" onVideoComplete.(null == mRewardAdInteractionListener):" + (mRewardAdInteractionListener == null));
        }
        if (mRewardAdInteractionListener != null) {
            ThreadUtils.runOnMainUI(new Runnable() {
                @Override
                public void run() {
                    if (mRewardAdInteractionListener != null) mRewardAdInteractionListener.onVideoComplete();
                }
            });
        }
    }

    @Override
    public void onVideoCached() {
        if (LogUtils.isEnabled) {
            LogUtils.d(" onVideoCached.(null == mRewardAdInteractionListener):" + (mRewardAdInteractionListener == null));
        }
        if (mRewardAdInteractionListener != null) {
            ThreadUtils.runOnMainUI(new Runnable() {
                @Override
                public void run() {
                    if (mRewardAdInteractionListener != null) mRewardAdInteractionListener.onVideoCached();
                }
            });
        } else {
            // Remembered so that setRewardAdInteractionListener can replay it.
            isVideoCached = true;
        }
    }

    /**
     * A reward that arrives with no listener is dropped, not remembered for replay.
     */
    @Override
    public void onReward() {
        if (LogUtils.isEnabled) {
            LogUtils.d(" onReward.(null == mRewardAdInteractionListener):" + (mRewardAdInteractionListener == null));
        }
        if (mRewardAdInteractionListener != null) {
            ThreadUtils.runOnMainUI(new Runnable() {
                @Override
                public void run() {
                    if (mRewardAdInteractionListener != null) mRewardAdInteractionListener.onReward();
                }
            });
        }
    }

    @Override
    public void onVideoPrepared() {
        if (LogUtils.isEnabled) {
            LogUtils.d(" onVideoPrepared.(null == mRewardAdInteractionListener):" + (mRewardAdInteractionListener == null));
        }
        if (mRewardAdInteractionListener != null) {
            ThreadUtils.runOnMainUI(new Runnable() {
                @Override
                public void run() {
                    if (mRewardAdInteractionListener != null) mRewardAdInteractionListener.onVideoPrepared();
                }
            });
        } else {
            // Remembered so that setRewardAdInteractionListener can replay it.
            isMediaPrepared = true;
        }
    }

    @Override
    public void onRewardVideoClicked() {
        if (LogUtils.isEnabled) {
            LogUtils.d(" onRewardVideoClicked.(null == mRewardAdInteractionListener):" + (mRewardAdInteractionListener == null));
        }
        if (mRewardAdInteractionListener != null) {
            ThreadUtils.runOnMainUI(new Runnable() {
                @Override
                public void run() {
                    if (mRewardAdInteractionListener != null) mRewardAdInteractionListener.onRewardVideoClicked();
                }
            });
        }
    }

    @Override
    public void onSkip() {
        if (LogUtils.isEnabled) {
            LogUtils.d(" onSkip.(null == mRewardAdInteractionListener):" + (mRewardAdInteractionListener == null));
        }
        if (mRewardAdInteractionListener != null) {
            ThreadUtils.runOnMainUI(new Runnable() {
                @Override
                public void run() {
                    if (mRewardAdInteractionListener != null) mRewardAdInteractionListener.onSkip();
                }
            });
        }
    }

    @Override
    public boolean isTemplate() {
        return true;
    }

    /**
     * Needed for third-party showing, onAdPre and destroy; without it those calls do nothing.
     */
    public void setRewardAdNotifyListener(RewardAdDataNotifyListener rewardAdDataNotifyListener) {
        this.mAdDataNotifyListener = rewardAdDataNotifyListener;
    }
}
