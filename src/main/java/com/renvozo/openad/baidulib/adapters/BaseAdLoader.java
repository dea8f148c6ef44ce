/*
 * Base class for the Baidu loaders: it stores the request parameters and the IAdn listener as
 * protected fields for subclasses to read, and has a no-op loadAd they can override.
 */
package com.renvozo.openad.baidulib.adapters;

import android.text.TextUtils;

import com.renvozo.openad.ads.thirdsdk.adn.interfaces.IAdn;
import com.renvozo.openad.ads.thirdsdk.bean.AdRequestParams;
import com.renvozo.openad.common.util.LogUtils;

/**
 * 各类型 ad 加载器的基类，用于抽取与 ad 数据请求加载有关的方法 <br/>
 */
public class BaseAdLoader {
    private static final boolean DEBUG = LogUtils.isEnabled;
    protected AdRequestParams requestParams;
    protected IAdn adn;

    public BaseAdLoader(AdRequestParams requestParams, IAdn adn) {
        this.requestParams = requestParams;
        this.adn = adn;
    }

    /** Starts the load; the loaders that load this way override it. */
    public void loadAd() {
    }

    /**
     * Returns false when the params or the activity are null, or when the app id or ad position id
     * is null or empty; otherwise returns true.
     */
    protected boolean isParamsValid() {
        if (requestParams == null
                || requestParams.getActivity() == null
                || TextUtils.isEmpty(requestParams.getAppid())
                || TextUtils.isEmpty(requestParams.getAdPosId())) {
            return false;
        } else {
            return true;
        }
    }
}
