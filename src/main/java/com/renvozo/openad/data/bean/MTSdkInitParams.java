/*
 * Collects everything SDK initialisation needs into one object that is built once through its
 * nested Builder. The Builder's setters each store one value and return the Builder, so calls
 * chain. build() passes those values to the private constructor, which adds a fresh default
 * controller beside the media-supplied one. Initialisation code can then pick between
 * getMediaController(), which may be null, and getDefaultController(), which is never null. No
 * field is checked, so anything the caller skipped reaches the instance as null, or 0 for
 * environment.
 */
package com.renvozo.openad.data.bean;

import android.content.Context;

import com.renvozo.openad.data.bean.adn.Initial;
import com.renvozo.openad.data.callback.IInitListener;

import java.util.ArrayList;

public class MTSdkInitParams {
    private Context context;
    private String authId;
    private String appKey;
    private String appSecret;
    private ArrayList<Initial> sdkParams;
    private IInitListener initListener;
    private MtCustomController mediaController;
    private MtCustomController defaultController;
    /**
     * Defaults to 0 when Builder.environment is never called; the meaning of each value is decided
     * by the code that reads it.
     */
    private int environment;
    /**
     * The only final field; it is fixed at construction, and MTSdkInitParams has no setters at
     * all.
     */
    private final MtPrivacy mMtPrivacy;

    /**
     * Reachable only from Builder.build(). The sdkParams list is stored by reference, so later
     * changes to the caller's list show through getSdkParams().
     */
    private MTSdkInitParams(Context context, String authId, String appKey, String appSecret, ArrayList<Initial> sdkParams, IInitListener initListener, int environment, MtPrivacy mtPrivacy, MtCustomController mediaController) {
        this.context = context;
        this.authId = authId;
        this.appKey = appKey;
        this.appSecret = appSecret;
        this.sdkParams = sdkParams;
        this.initListener = initListener;
        this.environment = environment;
        this.mMtPrivacy = mtPrivacy;
        this.mediaController = mediaController;
        // A new DefaultMtCustomController is made per instance, regardless of whether a media
        // controller was supplied. This keeps a non-null fallback available.
        defaultController = new DefaultMtCustomController();
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public String getAuthId() {
        return authId;
    }

    public Context getContext() {
        return context;
    }

    public MtCustomController getDefaultController() {
        return defaultController;
    }

    public int getEnvironment() {
        return environment;
    }

    public IInitListener getInitListener() {
        return initListener;
    }

    /**
     * Null when the Builder's setMtCustomController was not called; callers needing a value should
     * fall back to getDefaultController().
     */
    public MtCustomController getMediaController() {
        return mediaController;
    }

    public MtPrivacy getMtPrivacy() {
        return mMtPrivacy;
    }

    public ArrayList<Initial> getSdkParams() {
        return sdkParams;
    }

    /**
     * Prints context, authId, appKey, appSecret, sdkParams and initListener. It leaves out
     * environment, privacy and both controllers.
     */
    @Override
    public String toString() {
        return "MTSdkInitParams{" +
                "context=" + context +
                ", authId='" + authId + '\'' +
                ", appKey='" + appKey + '\'' +
                ", appSecret='" + appSecret + '\'' +
                ", sdkParams=" + sdkParams +
                ", initListener=" + initListener +
                '}';
    }

    public static class Builder {

        private Context context;
        private String authId;
        private String appKey;
        private String appSecret;
        private int environment;
        private ArrayList<Initial> sdkParams;
        private IInitListener initListener;
        private MtPrivacy mtPrivacy;
        private MtCustomController mtCustomController;

        public Builder() {
        }

        /**
         * Performs no checks and can be called more than once. Each call makes a new instance from
         * the Builder's current values, and both share the same sdkParams list and listener
         * objects.
         */
        public MTSdkInitParams build() {
            return new MTSdkInitParams(context, authId, appKey, appSecret, sdkParams, initListener, environment, mtPrivacy, mtCustomController);
        }

        public Builder environment(int environment) {
            this.environment = environment;
            return this;
        }

        public Builder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder setAppSecret(String appSecret) {
            this.appSecret = appSecret;
            return this;
        }

        /**
         * Stores the value behind getAuthId(); note the lowercase "id" in this setter's name when
         * calling it.
         */
        public Builder setAuthid(String authId) {
            this.authId = authId;
            return this;
        }

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        /**
         * 设置初始化回调
         */
        public Builder setInitListener(IInitListener initListener) {
            this.initListener = initListener;
            return this;
        }

        public Builder setMtPrivacy(MtPrivacy privacy) {
            this.mtPrivacy = privacy;
            return this;
        }

        /**
         * Becomes the instance's media controller; the default controller is created separately in
         * the constructor and cannot be replaced here.
         */
        public Builder setMtCustomController(MtCustomController controller) {
            this.mtCustomController = controller;
            return this;
        }

        /**
         * 设置 SDK 初始化时候所需要的的参数
         */
        public Builder setSdkParams(ArrayList<Initial> sdkParams) {
            this.sdkParams = sdkParams;
            return this;
        }

    }
}
