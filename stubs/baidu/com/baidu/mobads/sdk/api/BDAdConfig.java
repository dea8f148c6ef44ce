/*
 * Stand-in for Baidu Mobads SDK (com.baidu.mobads.sdk.api, not served; an ad service): only the
 * members the app's adapters call. Loads answer through the given listener with a plain view;
 * nothing is earned or reported anywhere.
 */
package com.baidu.mobads.sdk.api;


import android.content.Context;

public class BDAdConfig {
    public void init() {
    }

    public static class Builder {
        public Builder setAppName(String appName) { return this; }
        public Builder setAppsid(String appsid) { return this; }
        public Builder setDialogParams(BDDialogParams params) { return this; }
        public BDAdConfig build(Context context) { return new BDAdConfig(); }
    }
}
