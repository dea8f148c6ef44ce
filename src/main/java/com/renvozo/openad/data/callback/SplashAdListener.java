package com.renvozo.openad.data.callback;

import com.renvozo.openad.data.core.splash.SplashAdData;

import com.renvozo.openad.data.callback.AdLoadListener;

/**
 * description:开屏广告监听
 */
public interface SplashAdListener extends AdLoadListener,AdFailedListener{

    /**
     * 加载成功
     */
    void onSuccess(SplashAdData ad);
}
