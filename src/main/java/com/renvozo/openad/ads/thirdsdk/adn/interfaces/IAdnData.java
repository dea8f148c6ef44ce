/*
 * Contract for a wrapped ad-network result that holds an MtUnionNativeAd, reports its render mode
 * and can be destroyed.
 */
package com.renvozo.openad.ads.thirdsdk.adn.interfaces;

import com.renvozo.openad.data.bean.MtUnionNativeAd;

public interface IAdnData {

    void destroy();

    MtUnionNativeAd getMtUnionNativeAd();

    void setMtUnionNativeAd(MtUnionNativeAd nativeAd);

    /**
     * 判断显示方式
     *
     * @return true: 模版
     * false: 自渲染
     */
    boolean isTemplate();
}
