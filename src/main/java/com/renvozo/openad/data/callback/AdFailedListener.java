/*
 * Receives the MeituAdException when an ad load fails.
 */
package com.renvozo.openad.data.callback;

import com.renvozo.openad.data.MeituAdException;

public interface AdFailedListener {
    void onAdLoadFailed(MeituAdException e);
}
