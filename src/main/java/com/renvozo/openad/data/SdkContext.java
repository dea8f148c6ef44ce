/*
 * Process-wide holder for the credentials and the channel. SdkInitializer fills the credentials
 * through setInitParams during init, MeituAdManager.setChannel sets the channel, and other code
 * reads the values back through getInstance.
 */
package com.renvozo.openad.data;

import android.content.Context;

public class SdkContext {
    private Context context;
    private String authId;
    private String appKey;
    private String appSecret;
    private String channel;


    private SdkContext() {
    }

    public int getVersion(int type){
        return version;
    }

    private int version;

    private volatile static SdkContext instance;

    /**
     * Double-checked locking; the volatile field makes the fully built instance visible to other
     * threads.
     */
    public static SdkContext getInstance() {
        if (instance == null) {
            synchronized (SdkContext.class) {
                if (instance == null) {
                    instance = new SdkContext();
                }
            }
        }
        return instance;
    }

    /**
     * Keeps the application context rather than the caller's, and stores the secret lowercased, so
     * "ABC" is read back as "abc". A null context or appSecret throws NullPointerException here.
     */
    public void setInitParams(Context context, String authId, String appKey, String appSecret) {
        this.context = context.getApplicationContext();
        this.authId = authId;
        this.appKey = appKey;
        this.appSecret = appSecret.toLowerCase();
    }


    public void setChannel(String channelName) {
        this.channel = channelName;
    }

    public Context getContext() {
        return context;
    }

    public String getAuthId() {
        return authId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public String getChannel() {
        return channel;
    }

}
