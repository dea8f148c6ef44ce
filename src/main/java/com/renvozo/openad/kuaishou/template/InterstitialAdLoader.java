/*
 * Loads one Kuaishou interstitial ad through the Kuaishou SDK and connects it to an
 * InterstitialAdDataImpl that the rest of the ad stack drives. load() requests a single ad, and
 * InterstitialLoadListener keeps the first result, stamps its eCPM level on the data object,
 * reports success or failure to adNetwork, then clears adNetwork so at most one outcome is
 * delivered. The data object calls InterstitialDataListener for bid results, showing and destroy.
 * Showing installs InterstitialInteractionListener, which forwards playback events and feeds the
 * click and exposure reports. The preReceived, reported and exposed flags let the win report and
 * the exposure report each fire at most once, and only after onAdPre.
 */
package com.renvozo.openad.kuaishou.template;

import android.app.Activity;

import androidx.annotation.Nullable;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsInterstitialAd;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.KsVideoPlayConfig;
import com.renvozo.openad.ads.inner.listener.InterstitialAdDataNotifyListener;
import com.renvozo.openad.ads.interstitial.InterstitialAdDataImpl;
import com.renvozo.openad.ads.thirdsdk.adn.interfaces.IAdn;
import com.renvozo.openad.ads.thirdsdk.bean.AdRequestParams;
import com.renvozo.openad.common.util.LogUtils;
import com.renvozo.openad.data.MeituAdException;
import com.renvozo.openad.data.analyze.OnMonitEventListener;

import ksutil.KsAdHelper;

import java.util.List;

public class InterstitialAdLoader extends KsAdLoader {

    /**
     * Handed to adNetwork on a successful load; release() nulls it, so every callback that touches
     * it checks for null first.
     */
    private InterstitialAdDataImpl mInteractiveData;
    /**
     * First ad from the load result; null before loading and after release(), which
     * showInterstitialAd treats as shown or expired.
     */
    private KsInterstitialAd interstitialAd;

    /**
     * Set by onAdPre and required by both reportPreWin and reportExposure, so an exposure seen
     * before onAdPre is never reported.
     */
    private boolean preReceived;
    private boolean reported;
    private boolean exposed;

    private OnMonitEventListener reportListener;


    public InterstitialAdLoader(AdRequestParams adRequestParams, IAdn ks) {
        super(adRequestParams, ks);
        init();
    }

    private void init() {
        LogUtils.d("[AdNetwork][Ks] KsInterstitialAdLoadInteractive.init()");
        // Read once here; if adNetwork is null at construction, click and exposure reports are
        // skipped for this loader's whole life, even though adNetwork is later cleared anyway.
        reportListener = adNetwork == null ? null : adNetwork.getReportBean();
        mInteractiveData = new InterstitialAdDataImpl(false);
        mInteractiveData.setInterstitialAdDataNotifyListener(new InterstitialDataListener());
    }


    /**
     * Sends the winning bid once; reported stays true, so a second onAdPre with another bid sends
     * nothing.
     */
    private void reportPreWin(int wBid) {
        if (preReceived && !reported) {
            reported = true;
            KsAdHelper.reportBidResult(interstitialAd, wBid, true);
        }
    }

    private void reportClick() {
        if (reportListener != null) {
            reportListener.onClicked("kuaishou");
        }
    }

    private void reportExposure() {
        if (reportListener != null && preReceived && !exposed) {
            reportListener.onRenderExposured("kuaishou");
            exposed = true;
        }
    }

    public void load() {
        LogUtils.d("[AdNetwork][Ks] KsInterstitialAdLoadInteractive.load()");
        // Long.parseLong throws NumberFormatException for a null or non-numeric position id,
        // before any SDK call is made.
        final long rewardId = Long.parseLong(requestParams.getAdPosId());
        // adNum(1) asks for one ad, matching the load callback, which only ever uses list.get(0).
        final KsScene scene = new KsScene.Builder(rewardId).adNum(1).build();
        KsAdSDK.getLoadManager().loadInterstitialAd(scene, new InterstitialLoadListener());

        // Replaces the listener set in init with a fresh instance; both operate on this loader's
        // own fields, so state carries over.
        mInteractiveData.setInterstitialAdDataNotifyListener(new InterstitialDataListener());
    }

    /**
     * After this, showInterstitialAd takes its error branch and the interaction callbacks skip
     * forwarding to the data object.
     */
    public void release() {
        interstitialAd = null;
        mInteractiveData = null;
    }

    private class InterstitialLoadListener implements KsLoadManager.InterstitialAdListener {

        @Override
        public void onInterstitialAdLoad(@Nullable final List<KsInterstitialAd> list) {
            LogUtils.d("[AdNetwork][Ks] KsInterstitialAdLoadInteractive.onInterstitialAdLoad()");
            // A null or empty list is reported as failure code 2004, and interstitialAd stays as
            // it was.
            if (list != null && list.size() > 0) {
                interstitialAd = list.get(0);
                // The eCPM level is set before on3rdSdkSucc so the receiver already sees it on the
                // data object it is given.
                mInteractiveData.setECPMLevel(KsAdHelper.getEcpmLevel(interstitialAd));
                if (adNetwork != null) {
                    adNetwork.on3rdSdkSucc(mInteractiveData);
                }
            } else {
                if (adNetwork != null) {
                    adNetwork.on3rdSdkFail(new MeituAdException(2004, "Ks onInterstitialAdLoad, but list is empty"));
                }
            }
            // Cleared on both branches so a repeated load callback, or onError after success,
            // cannot notify adNetwork a second time.
            adNetwork = null;
        }

        @Override
        public void onError(final int code, final String message) {
            LogUtils.d("[AdNetwork][Ks] KsInterstitialAdLoadInteractive.onError(), code=" + code + ", message=" + message);
            if (adNetwork != null) {
                // The SDK's code and message are folded into the exception text under the fixed
                // code -2106.
                adNetwork.on3rdSdkFail(new MeituAdException(-2106, "code=" + code + ", message=" + message));
            }
            adNetwork = null;
        }

        @Override
        public void onRequestResult(final int adNumber) {
            LogUtils.d("[AdNetwork][Ks] KsInterstitialAdLoadInteractive.onRequestResult(), number=" + adNumber);
        }
    }


    private class InterstitialDataListener implements InterstitialAdDataNotifyListener {

        @Override
        public void onDestroy() {
            LogUtils.d("[AdNetwork][Ks] KsInterstitialAdLoadInteractive.onDestroy()");
            release();
        }

        @Override
        public void onAdPre(int wBid) {
            preReceived = true;
            reportPreWin(wBid);
        }

        @Override
        public void onBiddingFailed() {
            KsAdHelper.reportBidResult(interstitialAd, 0, false);
        }

        @Override
        public void showInterstitialAd(Activity activity) {
            LogUtils.d("[AdNetwork][Ks] KsInterstitialAdLoadInteractive.showInterstitialAd()");
            // Null here means the ad never loaded or release() already ran.
            if (interstitialAd != null) {
                final KsVideoPlayConfig videoPlayConfig = new KsVideoPlayConfig.Builder().build();
                // The interaction listener is installed before the show call so events raised
                // while showing reach it.
                interstitialAd.setAdInteractionListener(new InterstitialInteractionListener());
                interstitialAd.showInterstitialAd(activity, videoPlayConfig);
            } else {
                LogUtils.d("[AdNetwork][Ks] KsInterstitialAdLoadInteractive.ad has showed or expired.");
                if (mInteractiveData != null) {
                    mInteractiveData.onError(-2107, "ad showed or has expired.");
                }
                // Clearing both references after the error makes any later show attempt take this
                // same branch.
                release();
            }
        }
    }


    /**
     * Forwards each SDK playback event to the data object, doing nothing once release() has nulled
     * it.
     */
    private class InterstitialInteractionListener implements KsInterstitialAd.AdInteractionListener {


        @Override
        public void onAdClosed() {
            LogUtils.d("[AdNetwork][Ks] KsInterstitialAdLoadInteractive.onAdClosed()");
            if (mInteractiveData != null) {
                mInteractiveData.onAdClosed();
            }
        }


        @Override
        public void onPageDismiss() {
            LogUtils.d("[AdNetwork][Ks] KsInterstitialAdLoadInteractive.onPageDismiss()");
            if (mInteractiveData != null) {
                mInteractiveData.onPageDismiss();
            }
        }


        @Override
        public void onVideoPlayError(final int code, final int extra) {
            LogUtils.d("[AdNetwork][Ks] KsInterstitialAdLoadInteractive.onVideoPlayError(), code=" + code + ",extra=" + extra);
            if (mInteractiveData != null) {
                mInteractiveData.onVideoPlayError();
            }
        }


        @Override
        public void onVideoPlayEnd() {
            LogUtils.d("[AdNetwork][Ks] KsInterstitialAdLoadInteractive.onVideoPlayEnd()");
            if (mInteractiveData != null) {
                mInteractiveData.onVideoPlayEnd();
            }
        }


        @Override
        public void onVideoPlayStart() {
            LogUtils.d("[AdNetwork][Ks] KsInterstitialAdLoadInteractive.onVideoPlayStart()");
            if (mInteractiveData != null) {
                mInteractiveData.onVideoPlayStart();
            }
        }

        @Override
        public void onSkippedAd() {
            LogUtils.d("[AdNetwork][Ks] KsInterstitialAdLoadInteractive.onSkippedAd()");
            if (mInteractiveData != null) {
                mInteractiveData.onSkippedAd();
            }
        }

        @Override
        public void onAdClicked() {
            LogUtils.d("[AdNetwork][Ks] KsInterstitialAdLoadInteractive.onAdClicked()");
            if (mInteractiveData != null) {
                mInteractiveData.onAdClicked();
            }

            // The click is reported to the monitor listener even when the data object has already
            // been released.
            reportClick();
        }

        @Override
        public void onAdShow() {
            LogUtils.d("[AdNetwork][Ks] KsInterstitialAdLoadInteractive.onAdShow()");
            if (mInteractiveData != null) {
                mInteractiveData.onAdShow();
            }

            // Reported only once and only after onAdPre, however many times the SDK calls
            // onAdShow.
            reportExposure();
        }
    }
}
