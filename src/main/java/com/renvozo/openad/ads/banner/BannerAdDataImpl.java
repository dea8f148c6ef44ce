/*
 * Wraps one banner ad result, built either from a ready banner view or from a native data object,
 * and relays events between the ad network side and the app. Outbound lifecycle calls (render,
 * destroy and bidding outcomes via onAdPre) go to a BannerAdDataNotifyListener that the loader
 * sets. Show, click and close events come in through the BannerInteractionListener methods and are
 * reposted to the app's listener through ThreadUtils.runOnMainUI. Download callbacks pass straight
 * through to the app's AppDownloadListener on the calling thread, and events that arrive with no
 * listener set are dropped.
 */
package com.renvozo.openad.ads.banner;

import android.view.View;

import com.renvozo.openad.ads.inner.listener.BannerAdDataNotifyListener;
import com.renvozo.openad.ads.inner.listener.IBiddingECPM;
import com.renvozo.openad.ads.inner.listener.SdkNotifyListener;
import com.renvozo.openad.ads.thirdsdk.schedule.scheduleinfo.ScheduleInfoImpl;
import com.renvozo.openad.common.util.ThreadUtils;
import com.renvozo.openad.data.bean.MtUnionNativeAd;
import com.renvozo.openad.data.core.banner.BannerAdData;
import com.renvozo.openad.data.core.listener.AppDownloadListener;

/**
 * 封装Banner Ad 的结果 展示，点击
 */

public class BannerAdDataImpl implements
        IBiddingECPM,
        SdkNotifyListener,
        BannerAdData,
        BannerAdData.BannerInteractionListener, AppDownloadListener {

    /**
     * Receives render, destroy and bidding outcomes; while it is null, those calls do nothing.
     */
    private BannerAdDataNotifyListener mAdDataNotifyListener;
    private BannerInteractionListener mInteractionListener;
    private AppDownloadListener downloadListener;
    /**
     * Holds the view from the latest onAdShow that arrived before any interaction listener was
     * set; the show event itself is not queued.
     */
    private View mDisplayContainer;
    private MtUnionNativeAd mMtUnionNativeAd;
    private View bannerView;
    private boolean mFirstShowInvoked;

    /**
     * Template-style constructor: the native ad stays null, so isTemplate returns true, and this
     * view is reported as shown once an interaction listener is attached.
     */
    public BannerAdDataImpl(View bannerView) {
        this.bannerView = bannerView;
    }

    /**
     * Native constructor; a non-null ad makes isTemplate return false, and bannerView stays null,
     * so no show is replayed later.
     */
    public BannerAdDataImpl(MtUnionNativeAd mMtUnionNativeAd) {
        this.mMtUnionNativeAd = mMtUnionNativeAd;
    }

    @Override
    public float getECPMLevel() {
        return mECPMLevel;
    }

    /**
     * Bid price read by the bidding side; it is 0 until setECPMLevel is called.
     */
    private float mECPMLevel;

    @Override public void setECPMLevel(float eCPMLevel) {
        this.mECPMLevel = eCPMLevel;
    }

    @Override
    public MtUnionNativeAd getMtUnionNativeAd() {
        return mMtUnionNativeAd;
    }

    @Override
    public void setMtUnionNativeAd(MtUnionNativeAd mMtUnionNativeAd) {
        this.mMtUnionNativeAd = mMtUnionNativeAd;
    }

    @Override public boolean isTemplate() {
        // Derived rather than stored, so passing null to setMtUnionNativeAd turns this instance
        // into a template one.
        return mMtUnionNativeAd == null;
    }

    public void setAdDataNotifyListener(BannerAdDataNotifyListener mAdDataNotifyListener) {
        this.mAdDataNotifyListener = mAdDataNotifyListener;
    }

    /**
     * 模版渲染
     */
    @Override
    public void render(View rootview) {
        if (mAdDataNotifyListener != null) {
            mAdDataNotifyListener.render(rootview);
        }
    }



    /**
     * Attaching a listener immediately reports a show for the constructor's banner view, so an app
     * that attaches late still receives onAdShow for it.
     */
    @Override public void setBannerInteractionListener(BannerInteractionListener interactionListener) {
        mInteractionListener = interactionListener;
        if (bannerView != null) {
            onAdShow(bannerView);
        }
    }

    @Override
    public void onAdClick(final View bannerView) {
        if (mInteractionListener != null) {
            ThreadUtils.runOnMainUI(new Runnable() {
                @Override
                public void run() {
                    // Reads the field again inside the runnable because the listener can be
                    // replaced or cleared between posting and running; the local copy keeps the
                    // check and the call on one reference.
                    BannerInteractionListener listener = mInteractionListener;
                    if (listener != null) {
                        listener.onAdClick(bannerView);
                    }
                }
            });
        }
    }

    @Override
    public void onAdShow(final View bannerView) {
        if (mInteractionListener != null) {
            ThreadUtils.runOnMainUI(new Runnable() {
                @Override
                public void run() {
                    BannerInteractionListener listener = mInteractionListener;
                    if (listener != null) {
                        listener.onAdShow(bannerView);
                        // Set only after the app listener has actually run, not when the event is
                        // posted.
                        mFirstShowInvoked = true;
                    }
                }
            });
        } else {
            mDisplayContainer = bannerView;
        }
    }

    @Override
    public void destroy() {
        if (mAdDataNotifyListener != null) {
            mAdDataNotifyListener.onDestroy();
        }
    }

    private @ScheduleInfoImpl.ScheduleState int mState;
    /**
     * The state is stored even when no notify listener is set. State 7 forwards errCode to
     * onAdPre, state 8 reports onBiddingFailed and then tears down through destroy, and any other
     * state is only stored.
     */
    @Override public void onAdPre(@ScheduleInfoImpl.ScheduleState int state,int errCode) {
        mState = state;
        if (mAdDataNotifyListener != null) {
            if (state == 7) {
                mAdDataNotifyListener.onAdPre(errCode);
            } else if (state == 8) {
                mAdDataNotifyListener.onBiddingFailed();
                destroy();
            }
        }
    }

    @Override public void onClose() {
        if (mInteractionListener != null) {
            ThreadUtils.runOnMainUI(new Runnable() {
                @Override public void run() {
                    BannerInteractionListener listener = mInteractionListener;
                    if (listener != null) {
                        listener.onClose();
                    }
                }
            });
        }
    }

    /**
     * Each download callback is forwarded synchronously with its arguments unchanged, and it is
     * dropped when no download listener is set.
     */
    @Override
    public void onDownloadFailed(long totalBytes, long downloadedBytes, String fileName, String appName) {
        if (downloadListener != null) {
            downloadListener.onDownloadFailed(totalBytes,downloadedBytes,fileName,appName);
        }
    }

    @Override
    public void onDownloadActive(long totalBytes, long downloadedBytes, String fileName, String appName) {
        if (downloadListener != null) {
            downloadListener.onDownloadActive(totalBytes,downloadedBytes,fileName,appName);
        }
    }

    @Override
    public void onDownloadFinished(long totalBytes, String fileName, String appName) {
        if (downloadListener != null) {
            downloadListener.onDownloadFinished( totalBytes, fileName, appName);
        }
    }

    @Override
    public void onDownloadPause(long totalBytes, long downloadedBytes, String fileName, String appName) {
        if (downloadListener != null) {
            downloadListener.onDownloadPause(totalBytes,downloadedBytes,fileName,appName);
        }
    }

    @Override
    public void onIdle() {
        if (downloadListener != null) {
            downloadListener.onIdle();
        }
    }

    @Override
    public void onInstalled(String fileName, String appName) {
        if (downloadListener != null) {
            downloadListener.onInstalled(fileName,appName);
        }
    }

    /**
     * Replaces any earlier download listener; download events that arrived before this call are
     * not replayed.
     */
    @Override public void setAppDownloadListener(AppDownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }


}
