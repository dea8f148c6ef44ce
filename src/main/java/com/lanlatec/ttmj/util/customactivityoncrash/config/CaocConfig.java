package com.lanlatec.ttmj.util.customactivityoncrash.config;

import android.app.Activity;

/**
 * Settings of the debug crash screen (CustomActivityOnCrash): whether it is on and which activity
 * restarts the app after a crash. a_2 is its builder: c() = create, n(enabled), k(restartActivity), a() = apply.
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

    public static class a_2 {
        private final CaocConfig config = new CaocConfig();

        public static a_2 c() {
            a_2 builder = new a_2();
            builder.config.enabled = current.enabled;
            builder.config.restartActivityClass = current.restartActivityClass;
            return builder;
        }

        public a_2 n(boolean enabled) {
            config.enabled = enabled;
            return this;
        }

        public a_2 k(Class<? extends Activity> restartActivityClass) {
            config.restartActivityClass = restartActivityClass;
            return this;
        }

        public void a() {
            current = config;
        }
    }
}
