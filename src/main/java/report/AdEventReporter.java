package report;

import com.bytedance.sdk.openadsdk.TTClientBidding;

import java.util.Map;

/**
 * Bidding helper of the Toutiao (Pangle) adapter: reads an ad's price from its media extra info
 * and tells the ad whether it won or lost the bidding.
 */
public class AdEventReporter {

    /** Pangle's loss reason "another bid was higher". */
    private static final String LOSS_REASON_LOW_PRICE = "102";

    /** The "price" entry of the ad's media extra info; 0 when it is missing or not a number. */
    public static float buildAdInfo(TTClientBidding ad) {
        if (ad == null) {
            return 0;
        }
        Map<String, Object> extra = ad.getMediaExtraInfo();
        Object price = extra == null ? null : extra.get("price");
        return price instanceof Number ? ((Number) price).floatValue() : 0;
    }

    /** A win sends the winning price; a loss sends the price with the low-price reason. */
    public static void notifyBiddingResult(TTClientBidding ad, int price, boolean win) {
        if (ad == null) {
            return;
        }
        if (win) {
            ad.win((double) price);
        } else {
            ad.loss((double) price, LOSS_REASON_LOW_PRICE, null);
        }
    }
}
