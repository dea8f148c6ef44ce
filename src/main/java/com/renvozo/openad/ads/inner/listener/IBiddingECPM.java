/*
 * Holds a float eCPM level that bidding code can read and set.
 */
package com.renvozo.openad.ads.inner.listener;

public interface IBiddingECPM {
    float getECPMLevel();

    void setECPMLevel(float ecpmLevel);
}
