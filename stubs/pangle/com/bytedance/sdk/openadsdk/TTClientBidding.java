/*
 * Stand-in for Pangle / CSJ ad SDK (com.bytedance.sdk.openadsdk, not served; an ad service): only
 * the members the app's adapters call. Loads answer through the given listener with a plain view;
 * nothing is earned or reported anywhere.
 */
package com.bytedance.sdk.openadsdk;

import java.util.Map;

/** The bidding calls of Pangle ad objects: their price (in the media extra info) and the win or loss notice. */
public interface TTClientBidding {
    Map<String, Object> getMediaExtraInfo();

    void win(Double auctionPrice);

    void loss(Double auctionPrice, String lossReason, String winBidder);
}
