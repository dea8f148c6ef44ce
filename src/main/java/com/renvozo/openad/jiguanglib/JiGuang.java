/*
 * Adapts an SDK from the cn.jpush package to the IAdn ad-network interface, and only init does any
 * work. init logs the string one SDK call returns for the application context, makes two further
 * calls and returns a constant. Every other member has an empty body or returns null.
 */
package com.renvozo.openad.jiguanglib;

import android.util.Log;

import cn.jpush.android.api.h_2;

import com.renvozo.openad.ads.thirdsdk.adn.interfaces.IAdn;
import com.renvozo.openad.ads.thirdsdk.adn.interfaces.IAdnCallback;
import com.renvozo.openad.ads.thirdsdk.adn.interfaces.IAdnData;
import com.renvozo.openad.ads.thirdsdk.bean.AdInitParams;
import com.renvozo.openad.ads.thirdsdk.bean.AdRequestParams;
import com.renvozo.openad.ads.thirdsdk.bean.PriorityConfig;
import com.renvozo.openad.data.MeituAdException;
import com.renvozo.openad.data.analyze.OnMonitEventListener;
import com.renvozo.openad.data.callback.CustomAdListener;

public class JiGuang implements IAdn {
    /**
     * The tag is the runtime simple class name, so a subclass logs under its own name.
     */
    private final String tag = getClass().getSimpleName();

    /**
     * Always returns null, so callers get no monitor listener for this network.
     */
    @Override
    public OnMonitEventListener getReportBean() {
        return null;
    }

    @Override
    public void loadNativeAd(AdRequestParams adRequestParams, CustomAdListener customAdListener) {
    }

    /**
     * The returned code is a constant and does not reflect the outcome of the calls above.
     */
    @Override
    public int init(AdInitParams params) {
        final String sdkInfo = h_2.s(params.getApplicationContext());
        Log.d(tag, "init: " + sdkInfo);
        h_2.Y(false);
        h_2.w(params.getApplicationContext());

        return 3006004;
    }

    @Override
    public void load3rdTemplateAd(AdRequestParams params, IAdnCallback mAdnCallback) {

    }

    @Override
    public void on3rdSdkFail(MeituAdException e) {

    }

    @Override
    public void on3rdSdkSucc(IAdnData iAdnData) {

    }

    @Override
    public void onFailed(PriorityConfig priorityConfig, MeituAdException meituAdException) {

    }

    @Override
    public void onSuccess(PriorityConfig priorityConfig, IAdnData iAdnData) {

    }

    @Override
    public void onTimeout() {

    }

    @Override
    public void cancel(int i, String s) {

    }
}
