/*
 * Base for the Kuaishou loaders. It holds the request parameters and the IAdn, which subclasses
 * read and may clear, and it logs the constructor arguments when debugging is on.
 */
package com.renvozo.openad.kuaishou.template;

import com.renvozo.openad.ads.thirdsdk.adn.interfaces.IAdn;
import com.renvozo.openad.ads.thirdsdk.bean.AdRequestParams;
import com.renvozo.openad.common.util.LogUtils;

public class KsAdLoader {
    
    private static final String TAG = "KsAdLoadInteractive";
    /**
     * Read once when the class is initialised, so later changes to LogUtils.isEnabled do not
     * affect it.
     */
    private static final boolean debugEnabled = LogUtils.isEnabled;
    protected IAdn adNetwork;
    protected AdRequestParams requestParams;

    public KsAdLoader(AdRequestParams requestParams, IAdn adNetwork) {
        if (debugEnabled) {
            LogUtils.d(TAG, "KsAdLoadInteractive() called with: requestParams = [" + requestParams + "], adNetwork = [" + adNetwork + "]");
        }
        this.requestParams = requestParams;
        this.adNetwork = adNetwork;
    }
}
