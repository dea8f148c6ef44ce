/*
 * Bundles the app id, app name and channel secret that third-party SDK initialisation needs, built
 * only through the nested Builder because the constructor is private. There are no setters, so the
 * values cannot change after build(). The application Context is not passed in: the constructor
 * reads it once from the SdkContext singleton, so a context set on SdkContext after build() is not
 * seen by this object.
 */
package com.renvozo.openad.ads.thirdsdk.bean;

import android.content.Context;

import com.renvozo.openad.data.SdkContext;

/**
 * 第三方 初始化需要的基本参数
 */
public class AdInitParams {
    //appid
    private String appid;
    //app name
    private String appName;
    //渠道密钥
    private String channelSeckret;


    /**
     * Taken from SdkContext at construction time, never from the Builder.
     */
    private Context applicationContext;

    private AdInitParams(String appid, String appName, String channelSeckret) {
        this.appid = appid;
        this.appName = appName;
        this.channelSeckret = channelSeckret;
        applicationContext = SdkContext.getInstance().getContext();
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getAppName() {
        return appName;
    }

    public String getAppid() {
        return appid;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    public String getChannelSeckret() {
        return channelSeckret;
    }

    public static class Builder {

        private String appid;
        private String appName;
        private String channelSeckret;

        public Builder setAppid(String appid) {
            this.appid = appid;
            return this;
        }

        /**
         * Does no checking: any setter left uncalled passes null for its field, and each call
         * creates a new AdInitParams from the Builder's current values.
         */
        public AdInitParams build() {
            return new AdInitParams(appid, appName, channelSeckret);
        }

        public Builder setAppName(String appName) {
            this.appName = appName;
            return this;
        }

        public Builder setChannelSeckret(String channelSeckret) {
            this.channelSeckret = channelSeckret;
            return this;
        }
    }

    @Override
    public String toString() {
        return "AdRequestParams{" +
                "appid='" + appid + '\'' +
                ", appname='" + appName + '\'' +
                ", channelSeckret='" + channelSeckret + '\'' +
                '}';
    }
}
