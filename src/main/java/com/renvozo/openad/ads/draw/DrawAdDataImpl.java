/*
 * Holds one draw-style ad result, made up of its view, optional extra info and a bid price.
 * Render, resume, pause, destroy and bidding outcomes are sent to a DrawAdDataNotifyListener that
 * is set from outside. Click, show and render-result events are passed to the app's
 * DrawAdInteractionListener on the caller's thread with no thread switch, and they are dropped
 * when no listener is set.
 */
package com.renvozo.openad.ads.draw;

import android.view.View;

import com.renvozo.openad.ads.inner.listener.DrawAdDataNotifyListener;
import com.renvozo.openad.ads.inner.listener.IBiddingECPM;
import com.renvozo.openad.ads.inner.listener.SdkNotifyListener;
import com.renvozo.openad.ads.thirdsdk.schedule.scheduleinfo.ScheduleInfoImpl;
import com.renvozo.openad.data.bean.MtUnionNativeAd;
import com.renvozo.openad.data.core.draw.DrawAdData;

import java.util.List;

public class DrawAdDataImpl implements IBiddingECPM,
        SdkNotifyListener,
        DrawAdData,
        DrawAdData.DrawAdInteractionListener
{
    private DrawAdDataNotifyListener notifyListener;
    private DrawAdInteractionListener interactionListener;
    @ScheduleInfoImpl.ScheduleState private int state;
    private float ecpm;
    private View adView;
    private DrawAdData.ExtraInfo extraInfo;

    /**
     * Price-only constructor; the ad view stays null until setDrawAdView is called.
     */
    public DrawAdDataImpl(float ecpm) {
        this.ecpm = ecpm;
    }

    public DrawAdDataImpl(View adView) {
        this.adView = adView;

    }


    @Override
    public View getDrawAdView() {
        return adView;
    }

    public void setDrawAdView(View adView) {
        this.adView = adView;
    }

    @Override
    public ExtraInfo getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(ExtraInfo extraInfo) {
        this.extraInfo = extraInfo;
    }

    @Override public float getECPMLevel() {
        return ecpm;
    }

    @Override public void setECPMLevel(float eCPMLevel) {
        this.ecpm = eCPMLevel;
    }

    /**
     * Never reports a native ad: the setter below discards its argument, and isTemplate is fixed
     * to true.
     */
    @Override public MtUnionNativeAd getMtUnionNativeAd() {
        return null;
    }

    @Override public void setMtUnionNativeAd(MtUnionNativeAd mtUnionNativeAd) {

    }

    /**
     * The state is stored even when no notify listener is set.
     */
    @Override
    public void onAdPre(int state, int errCode) {
        this.state = state;
        if (notifyListener != null) {
            // Only state 7 counts as success here; every other state, not just 8, triggers
            // onBiddingFailed followed by destroy.
            if (state == 7) {
                notifyListener.onAdPre(errCode);
            } else {
                notifyListener.onBiddingFailed();
                destroy();
            }
        }
    }

    @Override public boolean isTemplate() {
        return true;
    }

    @Override
    public void render(View rootview, List<View> clickViews) {
        if (notifyListener != null) {
            notifyListener.render(rootview,clickViews);
        }
    }

    /**
     * Resume and pause are pure delegations to the notify listener and do nothing when it is
     * absent.
     */
    public void resume() {
        if (notifyListener != null) {
            notifyListener.resume();
        }
    }

    public void pause() {
        if (notifyListener != null) {
            notifyListener.pause();
        }
    }

    @Override public void setDrawAdInteractionListener(DrawAdInteractionListener interactionListener) {
        this.interactionListener = interactionListener;
    }

    /**
     * Forwarded directly on the calling thread, so the app listener must tolerate whatever thread
     * the ad network calls from.
     */
    @Override
    public void onAdClick(View view) {
        if (interactionListener != null) {
            interactionListener.onAdClick(view);
        }
    }

    @Override
    public void onAdShow(View view) {
        if (interactionListener != null) {
            interactionListener.onAdShow(view);
        }

    }

    @Override
    public void onRenderFail(View view, String alertMsg, int errorCode) {
        if (interactionListener != null) {
            interactionListener.onRenderFail(view,alertMsg,errorCode);
        }
    }

    @Override
    public void onRenderSuccess(View view) {
        if (interactionListener != null) {
            interactionListener.onRenderSuccess(view);
        }
    }

    /**
     * Only notifies the notify listener; the view, extra info and listeners held here are kept.
     */
    @Override
    public void destroy() {
        if (notifyListener != null) {
            notifyListener.onDestroy();
        }

    }

    /**
     *  外部设置
     * @param notifyListener
     */
    public void setNotifyListener(DrawAdDataNotifyListener notifyListener) {
        this.notifyListener = notifyListener;
    }
}
