/*
 * Describes the app behind an ad material: its OS type, name, package, version and download link,
 * fixed once built. Instances come only through the Builder, which has a private constructor and
 * is reached by newBuilder. convert2MtApp maps the protobuf App message of a bid response onto
 * this type and turns its textual version into an int. Implementing Serializable with a fixed
 * serialVersionUID lets instances be serialized along with the other material beans.
 */
package com.renvozo.openad.data.bean.material;

import android.text.TextUtils;

import com.renvozo.openad.common.util.ObjectUtils;
import com.renvozo.openad.data.bean.pb.SdkBidResponseOuterClass;

import java.io.Serializable;

/**
 * description:应用信息
 */
public class MTApp implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 操作系统类型
     */
    private int osType;
    /**
     * 应用名称
     */
    private String appName;
    /**
     * 应用包名
     */
    private String appPackage;
    /**
     * 应用版本号
     */
    private int appVersion;
    /**
     * 应用下载链接
     */
    private String downloadUrl;

    /**
     * Copies every Builder field as it stands. Fields never set keep the Builder defaults: 0 for
     * the int fields and null for the strings.
     */
    private MTApp(Builder builder) {
        osType = builder.osType;
        appName = builder.appName;
        appPackage = builder.appPackage;
        appVersion = builder.appVersion;
        downloadUrl = builder.downloadUrl;
    }

    /**
     * Returns null only for a null message; otherwise every field is copied. The OS type is taken
     * as its raw enum number through getOsTypeValue, so unrecognised values still pass through. An
     * empty version string becomes 0, and a non-empty one is converted by
     * ObjectUtils.getAsInteger.
     */
    public static MTApp convert2MtApp(SdkBidResponseOuterClass.SdkBidResponse.Impression.MaterialMeta.App appBean){
        if(appBean == null){
            return null;
        }
        return MTApp.newBuilder().osType(appBean.getOsTypeValue())
                .downloadUrl(appBean.getDownloadUrl())
                .appName(appBean.getName())
                .appVersion(TextUtils.isEmpty(appBean.getVersion())? 0 : ObjectUtils.getAsInteger(appBean.getVersion())).appPackage(appBean.getPackage())
                .build();
    }
    public static Builder newBuilder() {
        return new Builder();
    }

    public String getAppName() {
        return appName;
    }

    public String getAppPackage() {
        return appPackage;
    }

    public int getAppVersion() {
        return appVersion;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public int getOsType() {
        return osType;
    }

    public static final class Builder {
        private int osType;
        private String appName;
        private String appPackage;
        private int appVersion;
        private String downloadUrl;

        private Builder() {
        }

        public Builder appName(String val) {
            appName = val;
            return this;
        }

        public Builder appPackage(String val) {
            appPackage = val;
            return this;
        }

        public Builder appVersion(int val) {
            appVersion = val;
            return this;
        }

        /**
         * Each call creates a new MTApp from the Builder's current values, so one Builder can
         * produce several instances, and later setter calls do not affect ones already built.
         */
        public MTApp build() {
            return new MTApp(this);
        }

        public Builder downloadUrl(String val) {
            downloadUrl = val;
            return this;
        }

        public Builder osType(int val) {
            osType = val;
            return this;
        }
    }
}
