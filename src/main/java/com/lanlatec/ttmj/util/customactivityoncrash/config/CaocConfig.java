/*
 * One current config is shared statically. Builder.create copies its two values into a new
 * instance, and apply swaps that instance in whole. By default the config is enabled with no
 * restart activity, in which case CustomActivityOnCrash starts nothing.
 */
package com.lanlatec.ttmj.util.customactivityoncrash.config;

import android.app.Activity;

/**
 * Settings of the debug crash screen (CustomActivityOnCrash): whether it is on and which activity
 * restarts the app after a crash, set through its Builder.
 */
public class CaocConfig {

    private static CaocConfig current = new CaocConfig();

    private boolean enabled = true;
    private Class<? extends Activity> restartActivityClass;

    public static CaocConfig getConfig() {
        return current;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public Class<? extends Activity> getRestartActivityClass() {
        return restartActivityClass;
    }

    public static class Builder {
        private final CaocConfig config = new CaocConfig();

        public static Builder create() {
            Builder builder = new Builder();
            // Starting from the current values means a builder that only sets restartActivity
            // keeps the current enabled flag.
            builder.config.enabled = current.enabled;
            builder.config.restartActivityClass = current.restartActivityClass;
            return builder;
        }

        public Builder enabled(boolean enabled) {
            config.enabled = enabled;
            return this;
        }

        public Builder restartActivity(Class<? extends Activity> restartActivityClass) {
            config.restartActivityClass = restartActivityClass;
            return this;
        }

        /**
         * The builder's own object becomes current, so setter calls on the same builder after
         * apply still change the live config.
         */
        public void apply() {
            current = config;
        }
    }
}
