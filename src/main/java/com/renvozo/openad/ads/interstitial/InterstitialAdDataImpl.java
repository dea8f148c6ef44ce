/*
 * Wraps one interstitial ad so callers work with a single object whatever filled it. It works in
 * one of two modes. When it holds its own reward model, showing starts the reward video activity.
 * Otherwise, showing is handed to the InterstitialAdDataNotifyListener set through
 * setInterstitialAdDataNotifyListener. Schedule updates arriving through onAdPre go to that same
 * notify listener, and a failed bid also triggers destroy. Interaction events are relayed to the
 * caller's InterstitialInteractionListener on the main UI thread, and the object also stores the
 * eCPM level used in bidding.
 */
package com.renvozo.openad.ads.interstitial;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.renvozo.openad.ads.inner.listener.IBiddingECPM;
import com.renvozo.openad.ads.inner.listener.InterstitialAdDataNotifyListener;
import com.renvozo.openad.ads.inner.listener.SdkNotifyListener;
import com.renvozo.openad.ads.reward.model.RewardAdModel;
import com.renvozo.openad.ads.reward.view.MeituRewardVideoActivity;
import com.renvozo.openad.common.util.ContextUtils;
import com.renvozo.openad.common.util.LogUtils;
import com.renvozo.openad.common.util.ThreadUtils;
import com.renvozo.openad.common.util.TransferTempDataUtil;
import com.renvozo.openad.data.bean.MtAdSlot;
import com.renvozo.openad.data.bean.MtUnionNativeAd;
import com.renvozo.openad.ads.interstitial.InterstitialAdData;

/**
 * Also acts as its own InterstitialInteractionListener, so ad events can be fed into this object
 * and relayed onward to the caller.
 */
public class InterstitialAdDataImpl implements IBiddingECPM, SdkNotifyListener, InterstitialAdData,
        InterstitialAdData.InterstitialInteractionListener {
    /**
     * True when this object shows its own reward model; false hands showing to
     * mAdDataNotifyListener. Only the constructors set it.
     */
    private boolean mMtReward = false;
    /**
     * Model passed to the reward video activity; it stays null when the boolean constructor is
     * used.
     */
    private RewardAdModel mAdRewardModel;
    /**
     * Bidding eCPM level, stored as given with no range check; it is 0 until set.
     */
    private float mECPMLevel;
    /**
     * Caller's event listener; while it is null, every relayed event and every show error is
     * dropped.
     */
    private InterstitialAdData.InterstitialInteractionListener mInterstitialAdInteractionListener;

    @Override
    public boolean isTemplate() {
        // Reports a template ad in both modes.
        return true;
    }

    @Override
    public void setInterstitialAdListener(InterstitialInteractionListener listener) {
        // Replacing or clearing the listener also affects events already handed to the main
        // thread, because each runnable reads this field when it runs.
        mInterstitialAdInteractionListener = listener;
    }

    @Override
    public void destroy() {
        // Only notifies the notify listener; no field is cleared here.
        if (mAdDataNotifyListener != null) {
            mAdDataNotifyListener.onDestroy();
        }
    }

    @Override
    public float getECPMLevel() {
        return mECPMLevel;
    }

    @Override
    public void setECPMLevel(float ecpmLevel) {
        mECPMLevel = ecpmLevel;
    }

    @Override
    public void onAdPre(int scheduleState, int sdkId) {
        if (mAdDataNotifyListener != null) {
            if (scheduleState == 7) {
                mAdDataNotifyListener.onAdPre(sdkId);
            } else if (scheduleState == 8) {
                mAdDataNotifyListener.onBiddingFailed();
                destroy();
            }
        }
    }

    /**
     * Set through setInterstitialAdDataNotifyListener. It is needed for showing when mMtReward is
     * false, and it is the only receiver of schedule updates and destroy.
     */
    private InterstitialAdDataNotifyListener mAdDataNotifyListener;
    /**
     * Orientation passed to the reward activity; only the model constructor sets it, otherwise it
     * stays 0.
     */
    @MtAdSlot.MTOrientation
    private int mOrientation;

    /**
     * Own-model mode: mMtReward is forced true, so a null rewardAdModel makes every show with a
     * valid activity fail with -1001.
     */
    public InterstitialAdDataImpl(RewardAdModel rewardAdModel, @MtAdSlot.MTOrientation int
            orientation) {
        mAdRewardModel = rewardAdModel;
        mOrientation = orientation;
        mMtReward = true;
    }

    /**
     * Sets the mode directly; with true and no model, every show with a valid activity fails with
     * -1001.
     */
    public InterstitialAdDataImpl(boolean mtReward) {
        mMtReward = mtReward;
    }

    @Override
    public void onAdClicked() {
        if (LogUtils.isEnabled) {
            LogUtils.d(" onError.(null == mRewardAdInteractionListener):" +
                    "" + (null == mInterstitialAdInteractionListener));
        }
        // Checked here to skip posting when nobody listens, and checked again inside the runnable
        // because the field is read when the runnable runs and may be null by then. The other
        // event methods below follow the same pattern.
        if (null != mInterstitialAdInteractionListener) {
            ThreadUtils.runOnMainUI(new Runnable() {
                @Override
                public void run() {
                    if (mInterstitialAdInteractionListener != null) mInterstitialAdInteractionListener.onAdClicked();
                }
            });
        }
    }

    @Override
    public void onAdClosed() {
        if (LogUtils.isEnabled) {
            LogUtils.d(" onError.(null == mRewardAdInteractionListener):" +
                    "" + (null == mInterstitialAdInteractionListener));
        }
        if (null != mInterstitialAdInteractionListener) {
            ThreadUtils.runOnMainUI(new Runnable() {
                @Override
                public void run() {
                    if (mInterstitialAdInteractionListener != null) mInterstitialAdInteractionListener.onAdClosed();
                }
            });
        }
    }

    @Override
    public void onAdShow() {
        if (LogUtils.isEnabled) {
            LogUtils.d(" onAdShow.(null == mRewardAdInteractionListener):" +
                    "" + (null == mInterstitialAdInteractionListener));
        }
        if (null != mInterstitialAdInteractionListener) {
            ThreadUtils.runOnMainUI(new Runnable() {
                @Override
                public void run() {
                    if (mInterstitialAdInteractionListener != null) mInterstitialAdInteractionListener.onAdShow();
                }
            });
        }
    }

    /**
     * code and msg are final so the anonymous runnable can capture them and pass them on
     * unchanged.
     */
    @Override

    public void onError(final int code, final String msg) {
        if (LogUtils.isEnabled) {
            LogUtils.d(" onError.(null == mRewardAdInteractionListener):" +
                    "" + (null == mInterstitialAdInteractionListener));
        }
        if (null != mInterstitialAdInteractionListener) {
            ThreadUtils.runOnMainUI(new Runnable() {
                @Override
                public void run() {
                    if (mInterstitialAdInteractionListener != null) mInterstitialAdInteractionListener.onError(code, msg);
                }
            });
        }
    }

    @Override
    public void onPageDismiss() {
        if (LogUtils.isEnabled) {
            LogUtils.d(" onError.(null == mRewardAdInteractionListener):" +
                    "" + (null == mInterstitialAdInteractionListener));
        }
        if (null != mInterstitialAdInteractionListener) {
            ThreadUtils.runOnMainUI(new Runnable() {
                @Override
                public void run() {
                    if (mInterstitialAdInteractionListener != null) mInterstitialAdInteractionListener.onPageDismiss();
                }
            });
        }
    }

    @Override
    public void onSkippedAd() {
        if (LogUtils.isEnabled) {
            LogUtils.d(" onError.(null == mRewardAdInteractionListener):" +
                    "" + (null == mInterstitialAdInteractionListener));
        }
        if (null != mInterstitialAdInteractionListener) {
            ThreadUtils.runOnMainUI(new Runnable() {
                @Override
                public void run() {
                    if (mInterstitialAdInteractionListener != null) mInterstitialAdInteractionListener.onSkippedAd();
                }
            });
        }
    }

    @Override
    public void onVideoPlayEnd() {
        if (LogUtils.isEnabled) {
            LogUtils.d(" onError.(null == mRewardAdInteractionListener):" +
                    "" + (null == mInterstitialAdInteractionListener));
        }
        if (null != mInterstitialAdInteractionListener) {
            ThreadUtils.runOnMainUI(new Runnable() {
                @Override
                public void run() {
                    if (mInterstitialAdInteractionListener != null) mInterstitialAdInteractionListener.onVideoPlayEnd();
                }
            });
        }
    }

    @Override
    public void onVideoPlayError() {
        if (LogUtils.isEnabled) {
            LogUtils.d(" onError.(null == mRewardAdInteractionListener):" +
                    "" + (null == mInterstitialAdInteractionListener));
        }
        if (null != mInterstitialAdInteractionListener) {
            ThreadUtils.runOnMainUI(new Runnable() {
                @Override
                public void run() {
                    if (mInterstitialAdInteractionListener != null) mInterstitialAdInteractionListener.onVideoPlayError();
                }
            });
        }
    }

    @Override
    public void onVideoPlayStart() {
        if (LogUtils.isEnabled) {
            LogUtils.d(" onError.(null == mRewardAdInteractionListener):" +
                    "" + (null == mInterstitialAdInteractionListener));
        }
        if (null != mInterstitialAdInteractionListener) {
            ThreadUtils.runOnMainUI(new Runnable() {
                @Override
                public void run() {
                    if (mInterstitialAdInteractionListener != null) mInterstitialAdInteractionListener.onVideoPlayStart();
                }
            });
        }
    }

    public void setInterstitialAdDataNotifyListener(InterstitialAdDataNotifyListener
                                                            mAdDataNotifyListener) {
        this.mAdDataNotifyListener = mAdDataNotifyListener;
    }

    @Override
    public void showInterstitialAd(Activity activity) {
        // Checked first: an invalid activity yields error -1002 and nothing else runs. Unlike the
        // relayed events, these errors reach the listener directly on the calling thread.
        if (!ContextUtils.isActivityValid(activity)) {
            if (LogUtils.isEnabled) {
                LogUtils.d(" activity is not valide.");
            }
            if (mInterstitialAdInteractionListener != null) {
                mInterstitialAdInteractionListener.onError(-1002,
                        "activity is not null or finishing.");
            }
            return;
        }
        // Example: an object built with new InterstitialAdDataImpl(true) has no model, so this
        // branch returns with -1001.
        if (mAdRewardModel == null && mMtReward) {
            if (LogUtils.isEnabled) {
                LogUtils.d(" reward data is null ,please invoke loadData first.");
            }
            if (mInterstitialAdInteractionListener != null) {
                mInterstitialAdInteractionListener.onError(-1001,
                        "reward data is null ,please invoke loadData first.");
            }
            return;
        }
        // In notify-listener mode, a missing notify listener makes the call do nothing, and no
        // error is reported.
        if (!mMtReward) {
            if (LogUtils.isEnabled) {
                LogUtils.d(" third sdk reward show,(null == mRewardAdDataNotifyListener):" +
                        "" + (null == mAdDataNotifyListener));
            }
            if (null != mAdDataNotifyListener) {
                mAdDataNotifyListener.showInterstitialAd(activity);
            }
        } else {
            // The bundle holding AD_REWARD_MODEL and AD_REWARD_ORIENTATION is stored in
            // TransferTempDataUtil rather than attached to the Intent, which carries no extras.
            Intent intent = new Intent(activity, MeituRewardVideoActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("AD_REWARD_MODEL", mAdRewardModel);
            bundle.putInt("AD_REWARD_ORIENTATION", mOrientation);
            TransferTempDataUtil.getInstance().setData(bundle);
            activity.startActivity(intent);
        }
    }

    @Override
    public MtUnionNativeAd getMtUnionNativeAd() {
        // No native ad is kept, so this always returns null.
        return null;
    }

    @Override
    public void setMtUnionNativeAd(MtUnionNativeAd nativeAd) {
    }
}
