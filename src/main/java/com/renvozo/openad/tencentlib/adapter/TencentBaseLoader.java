/*
 * Holds the request parameters and network shared by the Tencent loaders and listeners that extend
 * it, with a default no-op loadAd and a parameter check.
 */
package com.renvozo.openad.tencentlib.adapter;

import android.text.TextUtils;

import com.renvozo.openad.ads.thirdsdk.adn.interfaces.IAdn;
import com.renvozo.openad.ads.thirdsdk.bean.AdRequestParams;
import com.renvozo.openad.common.util.LogUtils;

public class TencentBaseLoader {
    protected AdRequestParams requestParams;
    protected IAdn adNetwork;

    private static final boolean logEnabled = LogUtils.isEnabled;

    public TencentBaseLoader(AdRequestParams requestParams, IAdn adNetwork) {
        if (logEnabled) {
            LogUtils.d("TenAdLoadInteractive", "TenAdLoadInteractive() called with: requestParams = [" + requestParams + "], adNetwork = [" + adNetwork + "]");
        }
        this.requestParams = requestParams;
        this.adNetwork = adNetwork;
    }

    /** Starts the load; the loaders that load this way override it. */
    public void loadAd() {
    }

    /**
     * True only when the params exist with an activity, a non-empty app id and a non-empty ad
     * position id. Unlike TencentAdLoader.checkRequest, it ignores the network and reports
     * nothing.
     */
    protected boolean checkParams() {
        if (null != requestParams) {
            if (null != requestParams.getActivity()
                    && !TextUtils.isEmpty(requestParams.getAppid())
                    && !TextUtils.isEmpty(requestParams.getAdPosId())) {
                return true;
            }
        }
        return false;
    }


}
