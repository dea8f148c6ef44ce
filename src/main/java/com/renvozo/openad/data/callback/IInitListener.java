/*
 * Result of an initialization: onSucc, or onAdLoadFailed with the error.
 */
package com.renvozo.openad.data.callback;

import com.renvozo.openad.data.MeituAdException;

public interface IInitListener {
    void onSucc();

    void onAdLoadFailed(MeituAdException e);
}
