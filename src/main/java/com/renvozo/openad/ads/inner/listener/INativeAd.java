/*
 * Gets and sets the MtUnionNativeAd attached to an ad object.
 */
package com.renvozo.openad.ads.inner.listener;

import com.renvozo.openad.data.bean.MtUnionNativeAd;

public interface INativeAd {
    public MtUnionNativeAd getMtUnionNativeAd();

    void setMtUnionNativeAd(MtUnionNativeAd nativeAd);
}
