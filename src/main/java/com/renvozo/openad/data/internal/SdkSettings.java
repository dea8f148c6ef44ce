/*
 * Keeps the remote SDK settings both in memory and in shared preferences. The singleton loads
 * every value from preferences when first built, and requestSettings queues a fetch on
 * ThreadPools.requestExecutor. On success, a response whose version is older than the stored one
 * is dropped; otherwise its setting block updates the version, remote IP, switches and timeout. A
 * response with status 2000 also schedules the third-party SDK list and the plugin and job
 * switches on HttpClient.dispatcher. Each private setter writes the field and its preference
 * together, so the values survive restarts.
 */
package com.renvozo.openad.data.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.renvozo.openad.ads.ThirdSDKManager;
import com.renvozo.openad.ads.thirdsdk.ThirdSdkInitializer;
import com.renvozo.openad.common.http.HttpClient;
import com.renvozo.openad.common.util.CollectionUtils;
import com.renvozo.openad.common.util.ConvertUtils;
import com.renvozo.openad.common.util.LogUtils;
import com.renvozo.openad.common.util.PreferenceUtils;
import com.renvozo.openad.data.bean.pb.SdkSettingResponseOuterClass.SdkSettingResponse;
import com.renvozo.openad.data.http.SdkSettingFetcher;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SdkSettings {

    public static final String IMEI_KEY = "device_imei";
    public static final String ICCID_KEY = "device_iccid";
    public static final String IMSI_KEY = "device_imsi";
    public static final String ANDROID_ID_KEY = "device_android_id";
    private static final String TAG = "b";
    /**
     * 86,400,000 ms, which fits in an int.
     */
    private final static int ONE_DAY_MS = 24 * 60 * 60 * 1000;
    private static final String VERSION_KEY = "setting_version";
    private static final String TIMEOUT_KEY = "connect_timeout";
    private static final String SDK_SWITCH_KEY = "sdk_switch";
    private static final String APPLIST_SWITCH_KEY = "applist_switch";
    private static final String APPLIST_UPDATE_TIME_KEY = "applist_update_time";
    private static final String REMOTE_IP_KEY = "remote_ip";
    private static final String THIRD_SDK_LIST_KEY = "third_sdk_open_list";
    private static final String JOB_SWITCH_KEY = "job_switch";        //定时任务开关
    private static final String PLUGIN_SWITCH_KEY = "plugin_switch";     //插件开关
    private static final String ACTIVATED_KEY = "is_activated";
    /**
     * Used only when no list has been stored yet.
     */
    private static final String DEFAULT_THIRD_SDK_LIST = "gdt,mt_gdt,toutiao,baidu,kuaishou";
    private static final String GDT = "gdt";
    private static final String MT_GDT = "mt_gdt";
    private static final int DEFAULT_TIMEOUT_MS = 5000;
    private static final boolean DEFAULT_SDK_SWITCH = true;
    private static final boolean DEFAULT_APPLIST_SWITCH = false;
    private static final boolean DEFAULT_JOB_SWITCH = false;
    private static final boolean DEFAULT_PLUGIN_SWITCH = false;

    /**
     * Double-checked singleton. The volatile fields below are written by fetch callbacks on worker
     * threads and read from the callers' threads.
     */
    private volatile static SdkSettings instance;
    private volatile CopyOnWriteArrayList<String> thirdSdkList;
    private volatile String settingVersion;
    private volatile int timeout;
    private volatile boolean sdkSwitch;
    private volatile boolean applistSwitch;
    private volatile long applistUpdateTime;
    private volatile String remoteIp;

    /**
     * Set once in the constructor from the context passed to the first getInstance call.
     */
    private Context appContext;
    private boolean jobSwitch;  //定时任务开关
    private boolean pluginSwitch;// 插件开关
    private boolean activated;

    /**
     * Each field falls back to its default when the preference is absent. A fresh install
     * therefore starts with an empty version, a 5000 ms timeout, the SDK switch on and the other
     * switches off.
     */
    private SdkSettings(Context context) {
        appContext = context.getApplicationContext();
        settingVersion = PreferenceUtils.getPrefString(appContext, VERSION_KEY, "");
        timeout = PreferenceUtils.getPrefInt(appContext, TIMEOUT_KEY, DEFAULT_TIMEOUT_MS);
        sdkSwitch = PreferenceUtils.getPrefBoolean(appContext, SDK_SWITCH_KEY, DEFAULT_SDK_SWITCH);
        applistSwitch = PreferenceUtils.getPrefBoolean(appContext, APPLIST_SWITCH_KEY, DEFAULT_APPLIST_SWITCH);
        applistUpdateTime = PreferenceUtils.getPrefLong(appContext, APPLIST_UPDATE_TIME_KEY, 0);
        remoteIp = PreferenceUtils.getPrefString(context, REMOTE_IP_KEY, "");
        jobSwitch = PreferenceUtils.getPrefBoolean(appContext, JOB_SWITCH_KEY, DEFAULT_JOB_SWITCH);
        pluginSwitch = PreferenceUtils.getPrefBoolean(appContext, PLUGIN_SWITCH_KEY, DEFAULT_PLUGIN_SWITCH);
        activated = PreferenceUtils.getPrefBoolean(appContext, ACTIVATED_KEY, false);
        loadThirdSdkList();
    }

    /**
     * Only the first call's context is used; later calls return the same instance whatever context
     * they pass.
     */
    public static SdkSettings getInstance(Context context) {
        if (instance == null) {
            synchronized (SdkSettings.class) {
                if (instance == null) {
                    instance = new SdkSettings(context);
                }
            }
        }
        return instance;
    }

    private void setTimeout(int timeout) {
        this.timeout = timeout;
        PreferenceUtils.setPrefInt(appContext, TIMEOUT_KEY, timeout);
    }

    private void setApplistUpdateTime(long timeUpdate) {
        this.applistUpdateTime = timeUpdate;
        PreferenceUtils.setPrefLong(appContext, APPLIST_UPDATE_TIME_KEY, timeUpdate);
    }

    /**
     * An empty update clears the list in place and stores a single space rather than an empty
     * string; on the next load that space splits into one blank entry, which matches no SDK name.
     * A non-empty list replaces the reference in one assignment and is stored with a trailing
     * comma, for example "a,b,". Pending third-party initializations are then retried.
     */
    private void saveThirdSdkList(List<String> list) {
        if (CollectionUtils.isEmpty(list)) {
            thirdSdkList.clear();
            if (LogUtils.isEnabled) {
                LogUtils.d(" [AdNetwork] update to empty.");
            }
            PreferenceUtils.setPrefString(appContext, THIRD_SDK_LIST_KEY, " ");
        } else {
            thirdSdkList = new CopyOnWriteArrayList<>(list);
            StringBuilder builder = new StringBuilder();
            for (String item : list) {
                builder.append(item).append(",");
            }
            if (LogUtils.isEnabled) {
                LogUtils.d(" [AdNetwork] saveThirdSdkList.builder：" + builder.toString());
            }
            PreferenceUtils.setPrefString(appContext, THIRD_SDK_LIST_KEY, builder.toString());
            //重试
            ThirdSdkInitializer.getInstance().retryPending();
        }
    }

    private void setSettingVersion(String version) {
        this.settingVersion = version;
        PreferenceUtils.setPrefString(appContext, VERSION_KEY, version);
    }

    private void setSdkSwitch(boolean sdkSwitch) {
        this.sdkSwitch = sdkSwitch;
        PreferenceUtils.setPrefBoolean(appContext, SDK_SWITCH_KEY, sdkSwitch);
    }

    private void setApplistSwitch(boolean applistSwitch) {
        this.applistSwitch = applistSwitch;
        PreferenceUtils.setPrefBoolean(appContext, APPLIST_SWITCH_KEY, applistSwitch);
    }

    /**
     * An entry matches when it equals the name exactly, and a request for GDT also matches an
     * MT_GDT entry. So a list holding only "mt_gdt" enables "gdt", while a list holding only "gdt"
     * does not enable "mt_gdt".
     */
    private boolean containsThirdSdk(@ThirdSDKManager.ThirdSdkName String sdkName) {
        for (String item : this.thirdSdkList) {
            if (!TextUtils.isEmpty(item) && item.equals(sdkName)) {
                return true;
            }

            if ((item.equals(GDT) || item.equals(MT_GDT)) && GDT.equals(sdkName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * String.split drops trailing empty strings, so the stored "a,b," reloads as ["a", "b"]. An
     * empty stored string leaves the field unset.
     */
    private void loadThirdSdkList() {
        final String pref = PreferenceUtils.getPrefString(appContext,
                THIRD_SDK_LIST_KEY, DEFAULT_THIRD_SDK_LIST);
        if (LogUtils.isEnabled) {
            LogUtils.d(" [AdNetwork] thirdSdkList:" + pref);
        }
        if (TextUtils.isEmpty(pref)) {
            return;
        }
        String[] array = pref.split(",");
        this.thirdSdkList = new CopyOnWriteArrayList<>(Arrays.asList(array));
    }

    /**
     * When both strings are all digits they compare numerically; otherwise this is a plain
     * String.compareTo. So any non-empty response version beats an empty local version, because ""
     * sorts first, while "v10" sorts before "v9".
     */
    private static int compareVersion(String version, String other) {
        if (version.matches("\\d+") && other.matches("\\d+")) {
            return new BigInteger(version).compareTo(new BigInteger(other));
        }
        return version.compareTo(other);
    }

    private String getSettingVersion() {
        return settingVersion;
    }

    private long getApplistUpdateTime() {
        return applistUpdateTime;
    }

    public long getTimeout() {
        return timeout;
    }

    public void setRemoteIp(String remoteIp) {
        this.remoteIp = remoteIp;
        PreferenceUtils.setPrefString(appContext, REMOTE_IP_KEY, remoteIp);
    }

    /**
     * Logs the old value, then writes the field and preference only when the value changes.
     */
    public void setJobSwitch(boolean jobSwitch) {
        if (LogUtils.isEnabled) {
            LogUtils.d(" [AdNetwork] updateJobSwitch.mJobSwitch:" + this.jobSwitch);
        }
        if (jobSwitch != this.jobSwitch) {
            this.jobSwitch = jobSwitch;
            PreferenceUtils.setPrefBoolean(appContext, JOB_SWITCH_KEY, jobSwitch);
        }
    }

    /**
     * 更新插件开关
     *
     * @param pluginSwitch
     */
    public void setPluginSwitch(boolean pluginSwitch) {
        if (LogUtils.isEnabled) {
            LogUtils.d(" [AdNetwork] updateJobSwitch.pluginSwitch:" + pluginSwitch + ",mPluginSwitch:" + this.pluginSwitch);
        }
        if (pluginSwitch != this.pluginSwitch) {
            this.pluginSwitch = pluginSwitch;
            PreferenceUtils.setPrefBoolean(appContext, PLUGIN_SWITCH_KEY, pluginSwitch);
        }
    }

    public boolean isSdkSwitchOn() {
        return sdkSwitch;
    }

    /**
     * An empty list disables every SDK.
     */
    public boolean isThirdSdkEnabled(@ThirdSDKManager.ThirdSdkName String sdkName) {
        if (CollectionUtils.isEmpty(this.thirdSdkList)) {
            return false;
        }
        return containsThirdSdk(sdkName);
    }

    /**
     * 如果版本号变化则重新调用接口获取配置
     *
     * @param newVersion
     */
    public void refreshIfVersionChanged(String newVersion) {
        // Uses plain string inequality, so any different version, older or newer, triggers a
        // request; an older one is then dropped by the version check in the response handler.
        if (!getSettingVersion().equals(newVersion)) {
            requestSettings();
        }
    }

    /**
     * 设置首次激活
     *
     * @param activated
     */
    public void setActivated(boolean activated) {
        // Persisted at once; MeituAdManager.reportAubctivation skips reporting once this is true.
        this.activated = activated;
        PreferenceUtils.setPrefBoolean(appContext, ACTIVATED_KEY, activated);

    }

    public boolean isApplistSwitchOn() {
        return applistSwitch;
    }

    public String getRemoteIp() {
        return remoteIp;
    }

    public boolean isJobSwitchOn() {
        return jobSwitch;
    }

    public boolean isPluginSwitchOn() {
        return pluginSwitch;
    }

    public CopyOnWriteArrayList<String> getThirdSdkList() {
        return thirdSdkList;
    }

    public boolean isActivated() {
        return activated;
    }

    /**
     * Api配置更新
     */
    public void requestSettings() {
        // The work is queued on the single-threaded request executor, so this method returns at
        // once and successive calls start their fetches one after another.
        ThreadPools.requestExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final String version = getSettingVersion();
                boolean shouldUpdateTime = false;
                // The flag passed to the fetcher is true only when the app-list switch is on and
                // more than a day has passed since the stored time. With the stored time still 0,
                // the first run always qualifies.
                if (isApplistSwitchOn() &&
                        System.currentTimeMillis() - getApplistUpdateTime() > ONE_DAY_MS) {
                    shouldUpdateTime = true;
                }
                final boolean finalShouldUpdateTime = shouldUpdateTime;
                SdkSettingFetcher.load(appContext, version, shouldUpdateTime, new SdkSettingFetcher.SettingCallback() {
                    @Override
                    public void onSuccess(final SdkSettingResponse response) {
                        if (appContext == null) {
                            return;
                        }
                        LogUtils.forceLog("[setting response] sVersion=" + response.getSVersion()
                                + ", localVersion=" + settingVersion);
                        // Recorded before the version check, so even a response that is then
                        // dropped as older restarts the one-day wait.
                        if (finalShouldUpdateTime) {
                            setApplistUpdateTime(System.currentTimeMillis());
                        }
                        // Versions of digits alone compare as numbers, so "10" is newer than "9".
                        if (compareVersion(response.getSVersion(), settingVersion) < 0) {
                            return;
                        }
                        final SdkSettingResponse.Setting setting;
                        // Without a setting block, the stored version is not advanced and only the
                        // list update below can apply.
                        if (response.hasSetting()) {
                            setting = response.getSetting();
                            setSettingVersion(response.getSVersion());
                            //保存当前ip
                            setRemoteIp(response.getRemoteIp());
                            setSdkSwitch(setting.getSwitch());
                            setApplistSwitch(setting.getApplistSwitch());
                            setTimeout(setting.getTimeout());
                            LogUtils.forceLog("[setting response] switch=" + setting.getSwitch() + ", timeout=" + setting.getTimeout());
                        } else {
                            LogUtils.forceLog("[setting response] setting is null");
                        }
                        LogUtils.forceLog("[setting response] local list=" + thirdSdkList);
                        // The SDK list and the two switches are updated only for status code 2000;
                        // with other codes, any setting block applied above still stands.
                        if (response.getStatusCode() == 2000
                                && compareVersion(response.getSVersion(), settingVersion) >= 0) {
                            final List<String> updateList = ConvertUtils.convertUnmodifiableLazyList2ArrayList(response.getSdkListList());
                            LogUtils.forceLog("[setting response] update network list=" + updateList);
                            // These updates run later on HttpClient.dispatcher, so readers may
                            // briefly see the old list. saveThirdSdkList swaps in the new list
                            // with a single assignment.
                            HttpClient.dispatcher.execute(new Runnable() {
                                @Override
                                public void run() {
                                    saveThirdSdkList(updateList);
                                    setPluginSwitch(response.getPluginSwitch());
                                    setJobSwitch(response.getJobSwitch());
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailure() {
                        LogUtils.e(TAG, "requestSettingUpdate onFail.");
                    }
                });
            }
        });
    }

    /**
     * Removes every key in the preferences file, but this singleton's in-memory fields keep their
     * values until the process restarts and it is rebuilt. commit writes synchronously, and its
     * result is ignored.
     */
    public void clearAll() {
        SharedPreferences sp = PreferenceUtils.getSharedPreferences(appContext);
        sp.edit().clear().commit();
    }
}
