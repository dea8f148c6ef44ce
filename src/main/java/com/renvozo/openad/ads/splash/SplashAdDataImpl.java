/*
 * Wraps a splash ad as a bidding result and relays events from the ad network side to whichever
 * listeners the app has registered. Listeners are held in fields set through setters, and an event
 * is dropped when its listener is absent. Show, click, skip and time-over events go through
 * ThreadUtils.runOnMainUI, while download events are forwarded directly on the caller's thread.
 * Bidding results arrive through onAdPre, which either reports a price, or reports failure and
 * then calls destroy, which notifies the data-notify listener.
 */
package com.renvozo.openad.ads.splash;

import android.view.View;

import com.renvozo.openad.ads.inner.listener.AdDataNotifyListener;
import com.renvozo.openad.ads.inner.listener.IBiddingECPM;
import com.renvozo.openad.ads.inner.listener.SdkNotifyListener;
import com.renvozo.openad.ads.thirdsdk.schedule.scheduleinfo.ScheduleInfoImpl;
import com.renvozo.openad.common.util.LogUtils;
import com.renvozo.openad.common.util.ThreadUtils;
import com.renvozo.openad.data.bean.MtUnionNativeAd;
import com.renvozo.openad.data.core.listener.AppDownloadListener;
import com.renvozo.openad.data.core.splash.SplashAdData;

public class SplashAdDataImpl implements IBiddingECPM, SdkNotifyListener, AppDownloadListener, SplashAdData, SplashAdData.SplashInteractionListener {

    private AdDataNotifyListener mAdDataNotifyListener;
    /**
     * Bidding price level; it is set and read only through the IBiddingECPM accessors, with no
     * check on the value.
     */
    private float mECPMLevel;

    /**
     * Last state passed to onAdPre; it is recorded but not read inside this class.
     */
    @ScheduleInfoImpl.ScheduleState
    private int mState;
    private SplashInteractionListener splashInteractionListener;
    private AppDownloadListener downloadListener;

    /**
     * Null runnables are ignored; every caller in this class passes a new anonymous Runnable.
     */
    private void postOnMainThread(Runnable runnable) {
        if (runnable != null) {
            ThreadUtils.runOnMainUI(runnable);
        }
    }

    /**
     * Always returns null, and the setter below discards its argument, so this object carries no
     * native ad.
     */
    @Override
    public MtUnionNativeAd getMtUnionNativeAd() {
        return null;
    }

    @Override
    public void setMtUnionNativeAd(MtUnionNativeAd mtUnionNativeAd) {

    }

    @Override
    public void destroy() {
        if (com.renvozo.openad.common.util.LogUtils.isEnabled) {
            com.renvozo.openad.common.util.LogUtils.d(" [AdNetwork] destroy . null == mDestroyListener :" + (mAdDataNotifyListener == null));
        }
        // destroy only notifies the data-notify listener; it clears no listeners, so later
        // callbacks still reach them.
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
        this.mECPMLevel = ecpmLevel;

    }

    @Override
    public boolean isTemplate() {
        return true;
    }

    @Override
    public void onAdPre(int state, int price) {
        // The state is stored even when no data-notify listener is set; in that case neither
        // branch runs, and state 8 does not lead to destroy.
        this.mState = state;
        if (mAdDataNotifyListener != null) {
            // State 7 forwards the price to onAdPre. State 8 reports bidding failure and then
            // calls destroy, so the same listener gets onBiddingFailed followed by onDestroy. Any
            // other state value is only recorded.
            if (state == 7) {
                mAdDataNotifyListener.onAdPre(price);
            } else if (state == 8) {
                mAdDataNotifyListener.onBiddingFailed();
                destroy();
            }
        }
    }

    /**
     * This must be set before onAdPre or destroy can have any effect; both do nothing while it is
     * null.
     */
    public void setAdDataNotifyListener(AdDataNotifyListener adDataNotifyListener) {
        if (com.renvozo.openad.common.util.LogUtils.isEnabled) {
            com.renvozo.openad.common.util.LogUtils.d(" [AdNetwork] setDestroyListener .");
        }
        this.mAdDataNotifyListener = adDataNotifyListener;
    }

    @Override
    public void setSplashInteractionListener(SplashInteractionListener splashInteractionListener) {
        if (com.renvozo.openad.common.util.LogUtils.isEnabled) {
            com.renvozo.openad.common.util.LogUtils.d(" [AdNetwork] setSplashInteractionListener .");
        }
        this.splashInteractionListener = splashInteractionListener;
    }

    @Override
    public void onAdTimeOver() {
        if (com.renvozo.openad.common.util.LogUtils.isEnabled) {
            com.renvozo.openad.common.util.LogUtils.d(" [AdNetwork] onTimeOut .,(null == splashInteractionListener):" + (splashInteractionListener == null));
        }
        if (splashInteractionListener != null) {
            // The runnable reads the listener field again when it runs, so the call goes to the
            // listener set at that moment, not the one seen by the null check.
            postOnMainThread(new Runnable() {
                @Override
                public void run() {
                    splashInteractionListener.onAdTimeOver();
                }
            });
        }
    }

    /**
     * The view is captured as final so the posted runnable can pass the same view to the listener.
     */
    @Override
    public void onClick(final View view) {
        if (LogUtils.isEnabled) {
            LogUtils.d(" [AdNetwork] onClick .,(null == splashInteractionListener):" + (splashInteractionListener == null));
        }
        if (splashInteractionListener != null) {
            postOnMainThread(new Runnable() {
                @Override
                public void run() {
                    splashInteractionListener.onClick(view);
                }
            });
        }
    }

    @Override
    public void onDownloadActive(long num1, long num2, final String str1, final String str2) {
        if (com.renvozo.openad.common.util.LogUtils.isEnabled) {
            com.renvozo.openad.common.util.LogUtils.d(" [AdNetwork] onDownloadActive .,(null == downloadListener):" + (downloadListener == null));
        }
        // Download events skip postOnMainThread and reach the listener on whichever thread called
        // this method.
        if (downloadListener != null) {
            downloadListener.onDownloadActive(num1, num2, str1, str2);
        }
    }

    @Override
    public void onDownloadFailed(long num1, long num2, final String str1, final String str2) {
        if (com.renvozo.openad.common.util.LogUtils.isEnabled) {
            com.renvozo.openad.common.util.LogUtils.d(" [AdNetwork] onDownloadFailed .,(null == downloadListener):" + (downloadListener == null));
        }
        if (downloadListener != null) {
            downloadListener.onDownloadFailed(num1, num2, str1, str2);
        }
    }

    @Override
    public void onDownloadFinished(long downLoadNum, final String str1, final String str2) {
        if (com.renvozo.openad.common.util.LogUtils.isEnabled) {
            com.renvozo.openad.common.util.LogUtils.d(" [AdNetwork] onDownloadFinished .(null == downloadListener):" + (downloadListener == null));
        }
        if (downloadListener != null) {
            downloadListener.onDownloadFinished(downLoadNum, str1, str2);
        }
    }

    @Override
    public void onDownloadPause(long num1, long num2, final String str1, final String str2) {
        if (com.renvozo.openad.common.util.LogUtils.isEnabled) {
            com.renvozo.openad.common.util.LogUtils.d(" [AdNetwork] onDownloadPause .,(null == downloadListener):" + (downloadListener == null));
        }
        if (downloadListener != null) {
            downloadListener.onDownloadPause(num1, num2, str1, str2);
        }
    }

    @Override
    public void onIdle() {
        if (com.renvozo.openad.common.util.LogUtils.isEnabled) {
            com.renvozo.openad.common.util.LogUtils.d(" [AdNetwork] onIdle .,(null == downloadListener):" + (downloadListener == null));
        }
        if (downloadListener != null) {
            downloadListener.onIdle();
        }
    }

    @Override
    public void onInstalled(final String str1, final String str2) {
        if (com.renvozo.openad.common.util.LogUtils.isEnabled) {
            com.renvozo.openad.common.util.LogUtils.d(" [AdNetwork] onInstalled .fileName:" + str1 + ",(null == downloadListener):" + (downloadListener == null));
        }
        if (downloadListener != null) {
            downloadListener.onInstalled(str1, str2);
        }
    }

    /**
     * onShow and onSkip relay their events the same way as onClick, through postOnMainThread.
     */
    @Override
    public void onShow(final View view) {
        if (LogUtils.isEnabled) {
            LogUtils.d(" [AdNetwork] onShow .,(null == splashInteractionListener):" + (splashInteractionListener == null));
        }
        if (splashInteractionListener != null) {
            postOnMainThread(new Runnable() {
                @Override
                public void run() {
                    splashInteractionListener.onShow(view);
                }
            });
        }
    }

    @Override
    public void onSkip() {
        if (LogUtils.isEnabled) {
            LogUtils.d(" [AdNetwork] onSkip .,(null == splashInteractionListener):" + (splashInteractionListener == null));
        }
        if (splashInteractionListener != null) {
            postOnMainThread(new Runnable() {
                @Override
                public void run() {
                    splashInteractionListener.onSkip();
                }
            });
        }
    }

    /**
     * Replaces any earlier download listener; passing null silences every download callback from
     * then on.
     */
    @Override
    public void setDownloadListener(AppDownloadListener downloadListener) {
        if (com.renvozo.openad.common.util.LogUtils.isEnabled) {
            com.renvozo.openad.common.util.LogUtils.d(" [AdNetwork] setDownloadListener .");
        }
        this.downloadListener = downloadListener;
    }

}
