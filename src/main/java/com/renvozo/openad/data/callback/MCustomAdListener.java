package com.renvozo.openad.data.callback;

import com.renvozo.openad.data.bean.MtUnionNativeAd;

/**
 * description:自渲染广告回调
 */
public interface MCustomAdListener extends AdFailedListener {

    /**
     * 广告加载成功
     * @param ad 广告数据
     */
    void onAdLoadSucceed(MtUnionNativeAd ad);
}
