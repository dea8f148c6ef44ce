/*
 * Wraps one info-flow ad, built either from a rendered view or from a native data object, and
 * bridges the ad network side with the app. The loader registers an InfoFlowAdDataNotifyListener
 * that receives render, destroy and bidding outcomes. The ad network side calls onShow, onClick,
 * onClose, renderSucc and renderFail, and these are reposted to the app's
 * InfoFlowInteractionListener through ThreadUtils.runOnMainUI. A show that arrives before the
 * app's listener is held and replayed when setInfoFlowInteractionListener supplies one. Download
 * callbacks pass straight through to the app's AppDownloadListener, and every entry point writes a
 * debug line when LogUtils.isEnabled is set.
 */
package com.renvozo.openad.ads.infoflow;

import android.view.View;

import com.renvozo.openad.ads.inner.listener.IBiddingECPM;
import com.renvozo.openad.ads.inner.listener.InfoFlowAdDataNotifyListener;
import com.renvozo.openad.ads.inner.listener.SdkNotifyListener;
import com.renvozo.openad.ads.thirdsdk.schedule.scheduleinfo.ScheduleInfoImpl;
import com.renvozo.openad.common.util.LogUtils;
import com.renvozo.openad.common.util.ThreadUtils;
import com.renvozo.openad.data.bean.MtUnionNativeAd;
import com.renvozo.openad.data.core.infoflow.InfoFlowAdData;
import com.renvozo.openad.data.core.listener.AppDownloadListener;

/**
 * 封装了InfoflowAD的展示和点击
 */
public class InfoflowAdDataImpl implements IBiddingECPM,
        SdkNotifyListener,
        InfoFlowAdData,
        InfoFlowAdData.InfoFlowInteractionListener,
        AppDownloadListener
{

    private View adView;
    private InfoFlowAdDataNotifyListener mAdDataNotifyListner;
    private InfoFlowInteractionListener mInfoflowInteractionListener;
    private AppDownloadListener mDownloadListener;
    /**
     * Together with showView this is a one-slot pending show: a second early onShow overwrites the
     * view, so only the latest one is replayed.
     */
    private boolean isShowInvoked = false;
    private View showView;
    /**
     * Bid price read by the bidding side; it is 0 until setECPMLevel is called.
     */
    private float mECPMLevel;
    private MtUnionNativeAd mNativeData;
    private @ScheduleInfoImpl.ScheduleState int mState;

    @Override
    public float getECPMLevel() {
        return mECPMLevel;
    }

    @Override
    public void setECPMLevel(float ECPMLevel) {
        this.mECPMLevel = ECPMLevel;
    }

    /**
     * Template-style constructor; the native data stays null, so isTemplate returns true.
     */
    public InfoflowAdDataImpl(View adView) {
        this.adView = adView;
    }

    /**
     * Native constructor; adView stays null, so getInfoFlowView returns null for these instances.
     */
    public InfoflowAdDataImpl(MtUnionNativeAd nativeData) {
        this.mNativeData = nativeData;
    }

    @Override
    public MtUnionNativeAd getMtUnionNativeAd() {
        return mNativeData;
    }

    @Override
    public void setMtUnionNativeAd(MtUnionNativeAd nativeData) {
        this.mNativeData = nativeData;
    }

    @Override
    public View getInfoFlowView(){
        if (LogUtils.isEnabled) {
            LogUtils.d(" [AdNetwork] getInfoFlowView .");
        }
        return adView;
    }

    public void setAdDataNotifyListener(InfoFlowAdDataNotifyListener listner) {
        if (LogUtils.isEnabled) {
            LogUtils.d(" [AdNetwork] setDestroyListner .");
        }
        mAdDataNotifyListner = listner;
    }

    @Override public boolean isTemplate() {
        // Derived rather than stored, so setting the native data to null makes this instance a
        // template one.
        return mNativeData == null;
    }

    /**
     * 模版渲染
     */
    @Override
    public void render(final View rootview){
        if (LogUtils.isEnabled) {
            // Logs the result of the null test, so the line reads true when the notify listener is
            // missing.
            LogUtils.d(" [AdNetwork] render.adDataNotifyListner:"+(mAdDataNotifyListner == null));
        }

        if(mAdDataNotifyListner != null){
            // Unlike destroy and onAdPre, render is handed to ThreadUtils.runOnMainUI instead of
            // being called directly on the notify listener.
            ThreadUtils.runOnMainUI(new Runnable() {
                @Override public void run() {
                    mAdDataNotifyListner.render(rootview);
                }
            });
        }
    }

    @Override
    public void destroy() {
        if (LogUtils.isEnabled) {
            LogUtils.d(" [AdNetwork] destroy .");
        }
        if(mAdDataNotifyListner != null){
            mAdDataNotifyListner.onDestroy();
        }
    }



    @Override
    public void setInfoFlowInteractionListener(InfoFlowInteractionListener listener) {
        if (LogUtils.isEnabled) {
            LogUtils.d(" [AdNetwork] setInfoFlowInteractionListener .");
        }
        mInfoflowInteractionListener = listener;
        // The flag is cleared before replaying, and with a non-null listener onShow takes the
        // posting branch, so the show is not marked pending again; passing null keeps the pending
        // show for a later call.
        if (isShowInvoked && listener != null) {
            isShowInvoked = false;
            onShow(showView);
        }
    }

    @Override
    public void setDownloadListener(AppDownloadListener listener) {
        if (LogUtils.isEnabled) {
            LogUtils.d(" [AdNetwork] setDownloadListener .");
        }
        // Replaces any earlier download listener; download events received before this call are
        // not replayed.
        mDownloadListener = listener;
    }

    @Override
    public void onShow(final View view) {
        if (LogUtils.isEnabled) {
            LogUtils.d(" [AdNetwork] onShow .");
        }
        if(mInfoflowInteractionListener != null){
            ThreadUtils.runOnMainUI(new Runnable() {
                @Override
                public void run() {
                    // Checks the listener again at run time in case it was cleared after the event
                    // was posted.
                    if (mInfoflowInteractionListener != null) mInfoflowInteractionListener.onShow(view);
                }
            });
        }else {
            // Only shows are kept for later; clicks, closes and render results that arrive with no
            // listener are dropped.
            isShowInvoked = true;
            showView = view;
        }

    }

    @Override
    public void onClick(final View view) {
        if (LogUtils.isEnabled) {
            LogUtils.d(" [AdNetwork] onClick .");
        }
        if(mInfoflowInteractionListener != null){
            ThreadUtils.runOnMainUI(new Runnable() {
                @Override
                public void run() {
                    if (mInfoflowInteractionListener != null) mInfoflowInteractionListener.onClick(view);
                }
            });
        }
    }

    @Override
    public void onClose(final View view) {
        if (LogUtils.isEnabled) {
            LogUtils.d(" [AdNetwork] onClose .");
        }
        if(mInfoflowInteractionListener != null){
            ThreadUtils.runOnMainUI(new Runnable() {
                @Override
                public void run() {
                    if (mInfoflowInteractionListener != null) mInfoflowInteractionListener.onClose(view);
                }
            });
        }
    }

    @Override
    public void renderSucc(final View adView) {
        if (LogUtils.isEnabled) {
            LogUtils.d(" [AdNetwork] renderSucc .");
        }
        // Render results follow the same pattern: they are posted to the main thread and checked
        // again before delivery.
        if(mInfoflowInteractionListener != null){
            ThreadUtils.runOnMainUI(new Runnable() {
                @Override
                public void run() {
                    if (mInfoflowInteractionListener != null) mInfoflowInteractionListener.renderSucc(adView);
                }
            });
        }
    }

    @Override public void renderFail(final View view,final String msg , final int code) {
        if (LogUtils.isEnabled) {
            LogUtils.d(" [AdNetwork] renderFail .");
        }
        if(mInfoflowInteractionListener != null){
            ThreadUtils.runOnMainUI(new Runnable() {
                @Override
                public void run() {
                    if (mInfoflowInteractionListener != null) mInfoflowInteractionListener.renderFail(view,msg,code);
                }
            });
        }
    }

    /**
     * The state is stored before the listener check. State 7 forwards errCode to onAdPre, state 8
     * reports onBiddingFailed and then calls destroy, and any other state is only recorded.
     */
    @Override
    public void onAdPre(int state,int errCode) {
        if (LogUtils.isEnabled) {
            LogUtils.d(" [AdNetwork] setState .state:"+state);
        }
        mState = state;
        if (mAdDataNotifyListner != null) {
            if (state == 7) {
                mAdDataNotifyListner.onAdPre(errCode);
            } else if (state == 8) {
                mAdDataNotifyListner.onBiddingFailed();
                destroy();
            }
        }
    }

    /**
     * Download callbacks are forwarded synchronously with their arguments unchanged and are
     * silently dropped when no download listener is set.
     */
    @Override public void onDownloadFailed(long totalBytes, long downloadedBytes, String fileName, String appName) {
        if (LogUtils.isEnabled) {
            LogUtils.d(" [AdNetwork] onDownloadFailed .");
        }
        if (mDownloadListener != null) {
            mDownloadListener.onDownloadFailed(totalBytes,downloadedBytes,fileName,appName);
        }
    }

    @Override public void onDownloadActive(long totalBytes, long downloadedBytes, String fileName, String appName) {
        if (LogUtils.isEnabled) {
            LogUtils.d(" [AdNetwork] onDownloadActive .");
        }
        if (mDownloadListener != null) {
            mDownloadListener.onDownloadActive(totalBytes,downloadedBytes,fileName,appName);
        }
    }

    @Override public void onDownloadFinished(long totalBytes, String fileName, String appName) {
        if (LogUtils.isEnabled) {
            LogUtils.d(" [AdNetwork] onDownloadFinished .");
        }
        if (mDownloadListener != null) {
            mDownloadListener.onDownloadFinished(totalBytes,fileName,appName);
        }
    }

    @Override public void onDownloadPause(long totalBytes, long downloadedBytes, String fileName, String appName) {
        if (LogUtils.isEnabled) {
            LogUtils.d(" [AdNetwork] onDownloadPause .");
        }
        if (mDownloadListener != null) {
            mDownloadListener.onDownloadPause(totalBytes,downloadedBytes,fileName,appName);
        }
    }

    @Override public void onIdle() {
        if (LogUtils.isEnabled) {
            LogUtils.d(" [AdNetwork] onIdle .");
        }
        if (mDownloadListener != null) {
            mDownloadListener.onIdle();
        }
    }

    @Override public void onInstalled(String fileName, String appName) {
        if (LogUtils.isEnabled) {
            LogUtils.d(" [AdNetwork] onDownloadFinished .");
        }
        if (mDownloadListener != null) {
            mDownloadListener.onInstalled(fileName, appName);
        }
    }


}
