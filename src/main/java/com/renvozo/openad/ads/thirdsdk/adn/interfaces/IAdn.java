package com.renvozo.openad.ads.thirdsdk.adn.interfaces;

import com.renvozo.openad.ads.thirdsdk.bean.AdInitParams;
import com.renvozo.openad.ads.thirdsdk.bean.AdRequestParams;
import com.renvozo.openad.ads.thirdsdk.bean.PriorityConfig;
import com.renvozo.openad.data.MeituAdException;
import com.renvozo.openad.data.analyze.OnMonitEventListener;
import com.renvozo.openad.data.callback.CustomAdListener;

/**
 * One ad network (Baidu, GDT, Kuaishou, Toutiao, JiGuang): made by InstanceUtils from its class
 * name, initialised once, then asked for ads; its format loaders answer through on3rdSdkSucc /
 * on3rdSdkFail, which it passes on to the IAdnCallback of the load.
 */
public interface IAdn {

    int init(AdInitParams initParams);

    OnMonitEventListener getReportBean();

    void load3rdTemplateAd(AdRequestParams requestParams, IAdnCallback callback);

    void loadNativeAd(AdRequestParams requestParams, CustomAdListener listener);

    void on3rdSdkSucc(IAdnData adnData);

    void on3rdSdkFail(MeituAdException e);

    void onSuccess(PriorityConfig priorityConfig, IAdnData adnData);

    void onFailed(PriorityConfig priorityConfig, MeituAdException e);

    void cancel(int code, String msg);

    void onTimeout();
}
