/*
 * Lazily created singleton that hands requests to finish one activity class, or all activities, to
 * the utilcode library's ActivityUtils.
 */
package com.lanlatec.app.util;

import android.app.Activity;

public class AppActivityManager {

    private static AppActivityManager instance;

    private AppActivityManager() {
    }

    public static AppActivityManager getInstance() {
        if (instance == null) {
            synchronized (AppActivityManager.class) {
                // Checked again under the lock so that threads racing on the first call build only
                // one instance.
                if (instance == null) {
                    instance = new AppActivityManager();
                }
            }
        }
        return instance;
    }

    public void finishActivity(Class<? extends Activity> activityClass) {
        com.blankj.utilcode.util.ActivityUtils.finishActivity(activityClass);
    }

    public void finishAllActivities() {
        com.blankj.utilcode.util.ActivityUtils.finishAllActivities();
    }
}
