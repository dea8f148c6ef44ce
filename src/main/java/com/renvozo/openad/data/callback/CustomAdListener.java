package com.renvozo.openad.data.callback;

import com.renvozo.openad.data.bean.MtUnionNativeAd;

/** Listener of a self-rendered (native) ad load, as the ad network adapters take it. */
public interface CustomAdListener extends AdFailedListener {
    void onAdLoadSucceed(MtUnionNativeAd ad);
}
