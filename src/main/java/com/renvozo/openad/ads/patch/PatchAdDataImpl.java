/*
 * Wraps a patch ad for the bidding flow and holds its view and eCPM. Render requests go down to
 * the notify listener set by setNotifyListener, and render, show and click events go up to the
 * app's interaction listener. onAdPre gets the bidding outcome: state 7 passes the id on, and any
 * other state reports a failed bid and then tears the ad down through destroy. Each forward is
 * skipped while its listener is null, so events that arrive before a listener is set are lost.
 */
package com.renvozo.openad.ads.patch;

import android.view.View;

import com.renvozo.openad.ads.inner.listener.AdDataNotifyListener;
import com.renvozo.openad.ads.inner.listener.IBiddingECPM;
import com.renvozo.openad.ads.inner.listener.PathAdDataNotifyListener;
import com.renvozo.openad.ads.inner.listener.SdkNotifyListener;
import com.renvozo.openad.ads.thirdsdk.schedule.scheduleinfo.ScheduleInfoImpl;
import com.renvozo.openad.data.bean.MtUnionNativeAd;
import com.renvozo.openad.data.core.patch.PatchAdData;

public class PatchAdDataImpl implements IBiddingECPM, SdkNotifyListener ,PatchAdData, PatchAdData.PatchAdInteractionListener {

    /**
     * Set by the View constructor or by setPatchAdView; stays null after the eCPM constructor
     * until setPatchAdView is called, while the View constructor leaves ecpm at 0.0f.
     */
    private View adView;
    private float ecpm; //价格
    private PatchAdData.PatchAdInteractionListener interactionListener;
    private PathAdDataNotifyListener notifyListener;
    @ScheduleInfoImpl.ScheduleState
    private int state;

    public PatchAdDataImpl(View view) {
        this.adView = view;
    }

    public PatchAdDataImpl(float ecpm) {
        this.ecpm = ecpm;
    }

    @Override
    public View getPatchAdView() {
        return adView;
    }

    public void resume() {

    }

    public void pause() {

    }

    /**
     * Render goes to the notify listener, not the interaction listener; with no notify listener
     * this call does nothing.
     */
    @Override
    public void render(View adListContainer) {
        if (notifyListener != null) {
            notifyListener.render(adListContainer);
        }
    }

    @Override
    public void setPatchAdInteractionListener(PatchAdData.PatchAdInteractionListener interactionListener) {
        this.interactionListener = interactionListener;
    }

    @Override
    public void onRenderSuccess(View addlistener) {

        if (null != interactionListener) {
            interactionListener.onRenderSuccess(addlistener);
        }
    }

    @Override
    public void onRenderFail(View view, String errorMsg, int errorCode) {
        if (null != interactionListener) {
            interactionListener.onRenderFail(view, errorMsg, errorCode);
        }
    }

    @Override
    public void setMtUnionNativeAd(MtUnionNativeAd mtUnionNativeAd) {

    }


    @Override
    public MtUnionNativeAd getMtUnionNativeAd() {
        return null;
    }

    /**
     * The state is stored even with no notify listener, but nothing else happens without one. For
     * example, state 7 with id 3 calls onAdPre(3), while state 5 calls onBiddingFailed and then
     * destroy, which sends onDestroy to the same listener.
     */
    @Override
    public void onAdPre(@ScheduleInfoImpl.ScheduleState int state, int idString) {
        this.state = state;
        if (notifyListener != null) {
            if (state == 7) {
                notifyListener.onAdPre(idString);
            } else {
                notifyListener.onBiddingFailed();
                destroy();
            }
        }
    }

    @Override
    public float getECPMLevel() {
        return this.ecpm;
    }

    @Override
    public void setECPMLevel(float ecpm) {
        this.ecpm = ecpm;

    }


    public void setPatchAdView(View adView) {
        this.adView = adView;
    }


    @Override
    public void onAdShow(View adView) {
        if (null != interactionListener) {
            interactionListener.onAdShow(adView);
        }
    }

    @Override
    public void onAdClick(View view) {
        if (null != interactionListener) {
            interactionListener.onAdClick(view);
        }
    }


    /**
     * Reads the field once into a local so the null check and the call use the same reference.
     * Listeners are not cleared, so a second call sends onDestroy again.
     */
    @Override
    public void destroy() {
        AdDataNotifyListener adDataNotifyListener = this.notifyListener;
        if (adDataNotifyListener != null) {
            adDataNotifyListener.onDestroy();
        }
    }

    @Override
    public boolean isTemplate() {
        return true;
    }

    /**
     * Must be set before render or onAdPre, or both calls do nothing.
     */
    public void setNotifyListener(PathAdDataNotifyListener notifyListener) {
        this.notifyListener = notifyListener;
    }
}
