/*
 * Gives each of six Kuaishou ad types the same pair of operations through overloads chosen by the
 * static ad type: an ECPM read and a bid result report. Both operations accept a null ad.
 */
package ksutil;

import com.kwad.sdk.api.KsDrawAd;
import com.kwad.sdk.api.KsFeedAd;
import com.kwad.sdk.api.KsInterstitialAd;
import com.kwad.sdk.api.KsNativeAd;
import com.kwad.sdk.api.KsRewardVideoAd;
import com.kwad.sdk.api.KsSplashScreenAd;
import com.kwad.sdk.api.model.AdExposureFailedReason;

/**
 * Bidding helper of the Kuaishou adapter: reads an ad's price and tells the ad whether it won the
 * bidding (with the price) or lost it (reported as a failed exposure, status 2 = lost the bid).
 */
public class KsAdHelper {

    /**
     * Sent with every lost bid, together with a new AdExposureFailedReason on which no field is
     * set.
     */
    private static final int STATUS_BID_LOST = 2;

    /**
     * A null ad reads as an ECPM of 0.
     */
    public static float getEcpmLevel(KsNativeAd ad) {
        return ad == null ? 0 : ad.getECPM();
    }

    /**
     * A win passes the caller's price to the ad as its bid ECPM. A loss ignores the price and
     * reports a failed exposure instead. A null ad is skipped.
     */
    public static void reportBidResult(KsNativeAd ad, int price, boolean win) {
        if (ad == null) {
            return;
        }
        if (win) {
            ad.setBidEcpm(price);
        } else {
            ad.reportAdExposureFailed(STATUS_BID_LOST, new AdExposureFailedReason());
        }
    }

    /**
     * Feed ads: the same null-as-0 read.
     */
    public static float getEcpmLevel(KsFeedAd ad) {
        return ad == null ? 0 : ad.getECPM();
    }

    /**
     * Feed ads follow the same win and loss rule.
     */
    public static void reportBidResult(KsFeedAd ad, int price, boolean win) {
        if (ad == null) {
            return;
        }
        if (win) {
            ad.setBidEcpm(price);
        } else {
            ad.reportAdExposureFailed(STATUS_BID_LOST, new AdExposureFailedReason());
        }
    }

    public static float getEcpmLevel(KsDrawAd ad) {
        return ad == null ? 0 : ad.getECPM();
    }

    /**
     * Draw ads follow the same win and loss rule.
     */
    public static void reportBidResult(KsDrawAd ad, int price, boolean win) {
        if (ad == null) {
            return;
        }
        if (win) {
            ad.setBidEcpm(price);
        } else {
            ad.reportAdExposureFailed(STATUS_BID_LOST, new AdExposureFailedReason());
        }
    }

    public static float getEcpmLevel(KsInterstitialAd ad) {
        return ad == null ? 0 : ad.getECPM();
    }

    /**
     * Interstitial ads follow the same win and loss rule.
     */
    public static void reportBidResult(KsInterstitialAd ad, int price, boolean win) {
        if (ad == null) {
            return;
        }
        if (win) {
            ad.setBidEcpm(price);
        } else {
            ad.reportAdExposureFailed(STATUS_BID_LOST, new AdExposureFailedReason());
        }
    }

    public static float getEcpmLevel(KsRewardVideoAd ad) {
        return ad == null ? 0 : ad.getECPM();
    }

    /**
     * Reward video ads follow the same win and loss rule.
     */
    public static void reportBidResult(KsRewardVideoAd ad, int price, boolean win) {
        if (ad == null) {
            return;
        }
        if (win) {
            ad.setBidEcpm(price);
        } else {
            ad.reportAdExposureFailed(STATUS_BID_LOST, new AdExposureFailedReason());
        }
    }

    public static float getEcpmLevel(KsSplashScreenAd ad) {
        return ad == null ? 0 : ad.getECPM();
    }

    /**
     * Splash ads follow the same win and loss rule; the price is used only on a win.
     */
    public static void reportBidResult(KsSplashScreenAd ad, int price, boolean win) {
        if (ad == null) {
            return;
        }
        if (win) {
            ad.setBidEcpm(price);
        } else {
            ad.reportAdExposureFailed(STATUS_BID_LOST, new AdExposureFailedReason());
        }
    }
}
