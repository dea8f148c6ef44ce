package com.renvozo.openad.data.callback;

import com.renvozo.openad.data.core.draw.DrawAdData;

import com.renvozo.openad.data.callback.AdLoadListener;

/**
 * description:信息流视频广告回调
 */
public interface DrawAdListener extends AdLoadListener,AdFailedListener {

    /**
     * 广告加载成功
     * @param drawAdData 广告数据
     */
    void onAdLoad(DrawAdData drawAdData);
}
