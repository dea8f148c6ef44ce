/*
 * Chooses which concrete ad data class wraps a bid response, based on an int type code.
 */
package com.renvozo.openad.data.core;

import com.renvozo.openad.data.bean.pb.SdkBidResponseOuterClass;
import com.renvozo.openad.data.core.custom.CustomAdDataImpl;

/**
 * description: 生成 AdData OR NativeAdData
 */
public class AdDataFactory {

    public static final int TYPE_CUSTOM = 0;
    public static final int TYPE_NATIVE = 1;
    public static final int TYPE_REWARD_VIDEO = 2;

    /**
     * 根据广告类型，创建不同的广告数据
     * @param type 广告类型
     * @param response 广告返回协议
     */
    public static BaseAdData createAdData(int type, SdkBidResponseOuterClass.SdkBidResponse response) {
        BaseAdData adData;
        // Only TYPE_CUSTOM produces a CustomAdDataImpl. TYPE_NATIVE, TYPE_REWARD_VIDEO and any
        // other value fall to the default branch and get a plain BaseAdData, whose constructor
        // also accepts a null response.
        switch (type){
            case TYPE_CUSTOM:
                adData = new CustomAdDataImpl(response);
                break;

            default:
                adData = new BaseAdData(response);
                break;
        }
        return adData;
    }

}
