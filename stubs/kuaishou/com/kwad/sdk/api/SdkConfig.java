/*
 * Stand-in for Kuaishou ad SDK (com.kwad.sdk.api, not served; an ad service): only the members
 * the app's adapters call. Loads answer through the given listener with a plain view; nothing is
 * earned or reported anywhere.
 */
package com.kwad.sdk.api;

public class SdkConfig {
    public static class Builder {
        public Builder appId(String appId) { return this; }
        public Builder appName(String appName) { return this; }
        public Builder debug(boolean debug) { return this; }
        public Builder customController(KsCustomController controller) { return this; }
        public SdkConfig build() { return new SdkConfig(); }
    }
}
