/*
 * Callbacks sent to an ad's handler: ad ready with SDK id, bidding failed, destroyed.
 */
package com.renvozo.openad.ads.inner.listener;

public interface AdDataNotifyListener {
    void onAdPre(int sdkId);

    void onBiddingFailed();

    void onDestroy();
}
