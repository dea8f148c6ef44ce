package com.renvozo.openad.data.callback;

import com.renvozo.openad.data.core.banner.BannerAdData;

import com.renvozo.openad.data.callback.AdLoadListener;

/**
 * description:横幅广告监听
 */
public interface BannerAdListener extends AdLoadListener,AdFailedListener {


    /**
     * 加载成功
     */
    public void onSuccess(BannerAdData bannerAdData);
}
