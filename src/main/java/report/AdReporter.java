package report;

import com.qq.e.comm.pi.IBidding;

/**
 * Bidding helper of the GDT (Tencent) adapter: reads an ad's price and tells the ad whether it won
 * or lost the bidding.
 */
public class AdReporter {

    /** GDT's loss reason "another bid was higher". */
    private static final int LOSS_REASON_LOW_PRICE = 1;

    public static float getEcpmLevel(IBidding ad) {
        return ad == null ? 0 : ad.getECPM();
    }

    /** A win sends the winning price; a loss sends the price with the low-price reason. */
    public static void reportBiddingResult(IBidding ad, int price, boolean win) {
        if (ad == null) {
            return;
        }
        if (win) {
            ad.sendWinNotification(price);
        } else {
            ad.sendLossNotification(price, LOSS_REASON_LOW_PRICE, "");
        }
    }
}
