/*
 * Initializes third-party ad network adapters from a list of Initial entries and reports one
 * combined result to an IInitListener. For each entry, init maps the SDK name to an adapter class
 * name, loads the adapter through InstanceUtils, builds params from the app id and secret, and
 * calls the adapter's init. Entries that are invalid, disabled in SdkSettings or without an
 * adapter are removed from ThirdSDKManager. Errors collect in a shared log that decides success or
 * failure in finishInit. If no adapter was initialized, the list is kept so retryPending can run
 * init again without a listener.
 */
package com.renvozo.openad.ads.thirdsdk;

import android.text.TextUtils;

import com.renvozo.openad.ads.ThirdSDKManager;
import com.renvozo.openad.ads.thirdsdk.adn.interfaces.IAdn;
import com.renvozo.openad.ads.thirdsdk.bean.AdInitParams;
import com.renvozo.openad.common.util.CollectionUtils;
import com.renvozo.openad.common.util.InstanceUtils;
import com.renvozo.openad.common.util.LogUtils;
import com.renvozo.openad.data.MeituAdException;
import com.renvozo.openad.data.bean.adn.Initial;
import com.renvozo.openad.data.SdkContext;
import com.renvozo.openad.data.callback.IInitListener;
import com.renvozo.openad.data.internal.SdkSettings;

import java.util.ArrayList;

/**
 * 第三方SDK初始化管理器，用于集中管理、调用第三方初始化接口
 */
public class ThirdSdkInitializer {

    private static final String baiduClassName = "com.renvozo.openad.baidulib.Baidu";
    private static final String tencentClassName = "com.renvozo.openad.tencentlib.Tencent";
    private static final String toutiaoClassName = "com.renvozo.openad.toutiaolib.Toutiao";
    private static final String jiguangClassName = "com.renvozo.openad.jiguanglib.JiGuang";
    private static final String ksClassName = "com.renvozo.openad.kuaishou.Ks";

    private static ThirdSdkInitializer instance;
    private IInitListener initListener;
    /**
     * Only ever 0 in the shown code, so the outcome in finishInit depends on errorLog alone.
     */
    private int errorCode = 0;
    private StringBuilder errorLog;
    /**
     * Set once an adapter init is called in initSingle and never reset, so after that retryPending
     * does nothing.
     */
    private boolean initiated;
    private ArrayList<Initial> initials;

    /**
     * The JVM creates the instance on first use of SingletonHolder; the static field only caches
     * that reference.
     */
    public static ThirdSdkInitializer getInstance() {
        if (instance == null) {
            instance = SingletonHolder.instance;
        }
        return instance;
    }

    private ThirdSdkInitializer() {
    }

    private static class SingletonHolder {
        static ThirdSdkInitializer instance = new ThirdSdkInitializer();
    }

    private void appendError(int code, String msg) {
        if (errorLog == null) {
            errorLog = new StringBuilder();
        }
        // Entries are chained as text: appendError(-1002, "x") followed by appendError(-2006, "y")
        // gives "[-1002,x],[-2006,y],".
        errorLog.append("[").append(code).append(",").append(msg).append("],");
    }

    private void initSingle(Initial initial) {
        // There are three outcomes. A null or unavailable entry records -1002 and is removed. An
        // entry disabled in settings is removed without an error. An enabled entry either
        // initializes and stays registered, or records -2006 and is removed when no adapter
        // instance is found.
        boolean isAvailable = initial != null && initial.checkAvailable();
        if (isAvailable) {
            SdkSettings sdkSetting = SdkSettings.getInstance(SdkContext.getInstance().getContext());
            boolean isEnabled = sdkSetting.isThirdSdkEnabled(initial.getSdkName());
            if (isEnabled) {
                //根据 sdkName 初始化
                IAdn adn = InstanceUtils.getAdNetworkInstance(getAdnClassName(initial.getSdkName()));
                if (adn != null) {
                    com.renvozo.openad.common.util.LogUtils.d("[Init] 开始初始化第三方=" + initial.getSdkName());
                    AdInitParams adInitParams = buildInitParams(initial);
                    adn.init(adInitParams);
                    initiated = true;
                } else {
                    com.renvozo.openad.common.util.LogUtils.d("[Init] 未找到对应三方接口实例=" + initial.getSdkName());
                    ThirdSDKManager.getInstance().remove(initial.getSdkName());
                    appendError(-2006, "AdNetwork init failed. Initial:" + initial.toString());
                }
                return;
            } else {
                com.renvozo.openad.common.util.LogUtils.d("[Init] setting 接口未开放=" + initial.getSdkName());
            }
        } else {
            com.renvozo.openad.common.util.LogUtils.d("[Init] Initial 参数错误=" + initial);
            appendError(-1002, (initial == null ? "Initial can not be null." : initial.toString()));
        }
        ThirdSDKManager.getInstance().remove(initial.getSdkName());
    }

    private AdInitParams buildInitParams(Initial initial) {
        // For jiguang entries in init this is the only availability check; an unavailable entry
        // records -1002 and gets null params.
        if (initial == null || !initial.checkAvailable()) {
            appendError(-1002, (initial == null ? "Initial can not be null." : initial.toString()));
            return null;
        }
        AdInitParams.Builder builder = AdInitParams.newBuilder();
        builder.setAppid(initial.getAppid());
        builder.setChannelSeckret(initial.getAppSecret());
        return builder.build();
    }

    private void finishInit() {
        if (errorCode == 0 && errorLog == null) {
            notifySuccess();
        } else {
            notifyFailure();
        }
        // Cleared so the listener hears at most one result for each init call.
        initListener = null;
    }

    private void notifyFailure() {
        if (initListener != null) {
            initListener.onAdLoadFailed(new MeituAdException(errorCode, errorLog == null ? "null" : errorLog.toString()));
        }
    }

    private void notifySuccess() {
        if (initListener != null) {
            initListener.onSucc();
        }
    }

    /**
     * 获取Adn初始化类名
     *
     * @param sdkName sdkName
     * @return adn实例名
     */
    public String getAdnClassName(@ThirdSDKManager.ThirdSdkName String sdkName) {
        if (TextUtils.isEmpty(sdkName)) {
            if (LogUtils.isEnabled) {
                LogUtils.d(" initial sdkName is null or invalide");
            }
            return null;
        }
        // Known names map to adapter class names; for example "gdt" gives the Tencent class. An
        // unknown name gives an empty string rather than null.
        switch (sdkName) {
            case "toutiao":
                return toutiaoClassName;
            case "gdt":
                return tencentClassName;
            case "baidu":
                return baiduClassName;
            case "jiguang":
                return jiguangClassName;
            case "kuaishou":
                return ksClassName;
            default:
                return "";
        }
    }

    public void init(ArrayList<Initial> initials, IInitListener listener) {
        this.initListener = listener;
        // Only the log is reset for each call, so errors from an earlier call do not carry into
        // this result.
        errorLog = null;
        if (CollectionUtils.isEmpty(initials)) {
            appendError(-1002, "sdk init list is empty.");
            finishInit();
            return;
        }
        for (Initial initial : initials) {
            // jiguang entries bypass initSingle: there is no settings check, no removal from
            // ThirdSDKManager, no error when the adapter is missing, and initiated is not set.
            if (TextUtils.equals(initial.getSdkName(), "jiguang")) {
                IAdn adn = InstanceUtils.getAdNetworkInstance(getAdnClassName(initial.getSdkName()));
                if (adn != null) {
                    AdInitParams adInitParams = buildInitParams(initial);
                    adn.init(adInitParams);
                }
            } else {
                initSingle(initial);
            }
        }
        // The list is kept only when nothing was initialized, which gives retryPending something
        // to replay.
        if (!initiated) {
            this.initials = initials;
        }
        finishInit();
    }

    public void retryPending() {
        if (!initiated && !CollectionUtils.isEmpty(initials)) {
            // With a null listener the retried result is reported to no one, since notifySuccess
            // and notifyFailure skip a null listener.
            init(initials, null);
        }
    }
}
