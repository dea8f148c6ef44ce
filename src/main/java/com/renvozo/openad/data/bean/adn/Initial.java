/*
 * Holds the name, app id and app secret used to initialize a third-party ad SDK. It can be made
 * directly, or through the nested Builder, whose build call passes its three fields to the
 * constructor. checkAvailable is the validity test: the name and the app id must both be
 * non-empty, while the secret may be missing.
 */
package com.renvozo.openad.data.bean.adn;

import android.text.TextUtils;

import com.renvozo.openad.ads.ThirdSDKManager;

/**
 * 为媒体提供的三方 SDK 初始化信息（sdk名字、appid、appSecret）
 */
public class Initial {

    // sdk名字
    @ThirdSDKManager.ThirdSdkName
    private String sdkName;
    // media id
    private String appid;
    // app 密钥
    private String appSecret;

    public Initial(@ThirdSDKManager.ThirdSdkName String sdkName, String appid, String appSecret) {
        this.sdkName = sdkName;
        this.appid = appid;
        this.appSecret = appSecret;
    }

    /**
     * Returns false when the SDK name or the app id is null or empty. For example, a name with an
     * empty app id gives false. appSecret is never checked, so an Initial with no secret still
     * counts as available.
     */
    public boolean checkAvailable() {
        if (TextUtils.isEmpty(sdkName) || TextUtils.isEmpty(appid)) {
            return false;
        }
        return true;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public String getAppid() {
        return appid;
    }

    @ThirdSDKManager.ThirdSdkName
    public String getSdkName() {
        return sdkName;
    }


    @Override
    public String toString() {
        return "Initial{" +
                "sdkName='" + sdkName + '\'' +
                ", appid='" + appid + '\'' +
                ", appSecret='" + appSecret + '\'' +
                '}';
    }

    public static class Builder {

        @ThirdSDKManager.ThirdSdkName
        private String sdk_name;
        private String appid;
        private String appSecret;

        /**
         * Builder fields start as null, so calling build without setSdkName or setAppid gives an
         * Initial whose checkAvailable returns false.
         */
        public Initial build(){
            return new Initial(sdk_name,appid,appSecret);
        }

        public Builder setAppSecret(String appSecret) {
            this.appSecret = appSecret;
            return this;
        }

        public Builder setAppid(String appid) {
            this.appid = appid;
            return this;
        }

        public Builder setSdkName(@ThirdSDKManager.ThirdSdkName String sdk_name) {
            this.sdk_name = sdk_name;
            return this;
        }
    }
}
