/*
 * Stand-in for Baidu Mobads SDK (com.baidu.mobads.sdk.api, not served; an ad service): only the
 * members the app's adapters call. Loads answer through the given listener with a plain view;
 * nothing is earned or reported anywhere.
 */
package com.baidu.mobads.sdk.api;


public class RequestParameters {
    public static class Builder {
        public Builder addExtra(String key, String value) { return this; }
        public Builder setWidth(int width) { return this; }
        public Builder setHeight(int height) { return this; }
        public Builder downloadAppConfirmPolicy(int policy) { return this; }
        public RequestParameters build() { return new RequestParameters(); }
    }
}
