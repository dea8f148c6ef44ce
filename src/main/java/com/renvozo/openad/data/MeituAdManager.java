/*
 * Static entry point for the SDK. init stores the caller's params, checks the context and
 * credentials, and hands them to SdkInitializer; only then is the SDK marked ready, after which
 * getMtAdTemplate returns the shared template instead of null. The other static methods either
 * forward switches to LocationCollector, LogUtils, SdkContext and SdkSettings, or read the
 * compliance controllers out of the stored params. Those params stay null until init is given a
 * non-null params object.
 */
package com.renvozo.openad.data;

import android.content.Context;

import androidx.annotation.Nullable;

import com.renvozo.openad.ads.DefaultAdTemplate;
import com.renvozo.openad.common.util.LogUtils;
import com.renvozo.openad.common.util.Preconditions;
import com.renvozo.openad.data.analyze.ActivationMonitor;
import com.renvozo.openad.data.bean.MTSdkInitParams;
import com.renvozo.openad.data.bean.MtCustomController;
import com.renvozo.openad.data.core.MeituAdTemplate;
import com.renvozo.openad.data.internal.LocationCollector;
import com.renvozo.openad.data.internal.SdkSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * 提供广告相关初始化方法
 */

public class MeituAdManager {

    /**
     * Set only at the end of init, after SdkInitializer.init has returned; getMtAdTemplate checks
     * it before handing out the template.
     */
    private static boolean mIsInited = false;
    public static Context mContext;
    private static MTSdkInitParams sParams;

    private static final MeituAdTemplate M_MEITU_AD_TEMPLATE = new DefaultAdTemplate();

    public static MeituAdTemplate getMtAdTemplate() {
        if (!mIsInited) {
            if (LogUtils.isEnabled) {
                LogUtils.d("not inited ,so return null.");
            }
            return null;
        }
        return M_MEITU_AD_TEMPLATE;
    }

    @Nullable
    public static MTSdkInitParams getParams() {
        return sParams;
    }

    /**
     * The context and params are stored before the checks run, so getParams and the controller
     * getters reflect them even if a later check throws. mIsInited is set only when every check
     * and SdkInitializer.init return normally.
     */
    public static void init(@Nullable MTSdkInitParams mTSdkInitParams) {
        if (mTSdkInitParams == null) {
            LogUtils.d("init bean can not be null.");
            return;
        }
        mContext = mTSdkInitParams.getContext();
        sParams = mTSdkInitParams;
        Preconditions.checkNotNull(mTSdkInitParams.getContext(), "Context must not be null.");
        Preconditions.checkNotEmpty(mTSdkInitParams.getAuthId(), "authId must not be null.");
        Preconditions.checkNotEmpty(mTSdkInitParams.getAppKey(), "appKey must not be null or empty.");
        Preconditions.checkNotEmpty(mTSdkInitParams.getAppSecret(), "appSecret must not be null or empty.");

        SdkInitializer.init(mTSdkInitParams.getContext(), mTSdkInitParams.getAuthId(), mTSdkInitParams.getAppKey(), mTSdkInitParams.getAppSecret(), mTSdkInitParams.getSdkParams(), mTSdkInitParams.getInitListener());
        mIsInited = true;
    }

    /**
     * Delegates with an empty mediaId.
     */
    public static void reportAubctivation(String appId, String version) {
        reportAubctivation("", appId, version);
    }

    /**
     * Reads the activation flag through SdkContext's context, which SdkInitializer sets during
     * init, so init has to run first. Once the stored flag is true, further calls return without
     * reporting.
     */
    public static void reportAubctivation(String mediaId, String appId, String version) {
        LogUtils.d("ActivationLinkMonitor", "is_activated::  " + SdkSettings.getInstance(SdkContext.getInstance().getContext()).isActivated());
        if (SdkSettings.getInstance(SdkContext.getInstance().getContext()).isActivated()) {
            return;
        }

        new ActivationMonitor(mediaId, appId, version).reportActivation();

    }


    public static void setChannel(String channel) {
        SdkContext.getInstance().setChannel(channel);
    }

    /**
     * 设置sdk是否开启Log
     *
     * @param enable
     */
    public static void setLogEnable(boolean enable) {
        LogUtils.enableFlow(enable);
    }


    public static void setWholeLogEnable(boolean enable) {
        LogUtils.setEnableLog(enable);
    }

    /**
     * @param setting 设置sdk定位功能是否开启，默认开启
     */
    public static void setLocationEnable(boolean setting) {
        LocationCollector.setEnableLocation(setting);
    }

    /**
     * @return 获取合规控制器
     */
    @Nullable
    public static MtCustomController getDefaultController() {
        // Null until init has stored a params object.
        return sParams != null ? sParams.getDefaultController() : null;
    }

    /**
     * @return 获取用于媒体配置的合规控制器
     */
    @Nullable
    public static MtCustomController getMediaController() {
        return sParams != null ? sParams.getMediaController() : null;
    }

    public static List<String> getLackedPermissions(Context context) {
        return new ArrayList<>();
    }


    public static void clearSettingConfig(Context context) {
        // Clears only the persisted settings; see SdkSettings.clearAll for what stays in memory.
        SdkSettings.getInstance(context).clearAll();
    }

    public static Context getApplicationContext() {
        return mContext;
    }
}
