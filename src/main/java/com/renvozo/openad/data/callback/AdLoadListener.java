package com.renvozo.openad.data.callback;

import com.renvozo.openad.data.MeituAdException;

/** Root of the format listeners (splash, banner, ...): a load ends in their success or here. */
public interface AdLoadListener {
    void onAdLoadFailed(MeituAdException e);
}
