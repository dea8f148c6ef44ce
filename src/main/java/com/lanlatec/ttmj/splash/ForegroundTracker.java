/*
 * Tracks activity lifecycle callbacks to notice when the app comes back to the foreground. It
 * keeps a count of started activities and a background flag, which is set by every stop and
 * cleared when a non-excluded activity is destroyed while none are started. A start that finds the
 * count at zero, the flag set and an activity other than the excluded class reads a stored boolean
 * from MmkvStore. Nothing is tracked until register is called with the Application.
 */
package com.lanlatec.ttmj.splash;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.renvozo.openad.common.util.LogUtils;
import com.lanlatec.ttmj.StringDecoder;
import com.lanlatec.app.util.MmkvStore;

import java.util.HashMap;
import java.util.Map;

public class ForegroundTracker {
    private static final String LOG_TAG = StringDecoder.decode(new byte[]{}, new byte[]{});
    public static final String SPLASH_KEY = StringDecoder.decode(new byte[]{}, new byte[]{});
    private boolean backgroundFlag;
    /**
     * Keyed by the activity's toString; the value stays true once set, so only activities seen
     * starting can later lower the count.
     */
    private final Map<String, Boolean> startedActivities = new HashMap();
    private int startedActivityCount;

    /**
     * The Holder class loads on the first call, which creates the single instance at that point.
     */
    public static ForegroundTracker getInstance() {
        return Holder.INSTANCE;
    }

    private static class Holder {
        public static final ForegroundTracker INSTANCE = new ForegroundTracker();
    }

    private ForegroundTracker() {
    }

    public void register(Application application) {
        if (application != null) {
            // A null application is ignored; every call adds another callbacks object, so a second
            // registration counts each event twice.
            application.registerActivityLifecycleCallbacks(new ActivityLifecycleTracker());
        }
    }

    private class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // With no started activities, destroying any activity except the excluded class clears
            // the flag, so the next start is not taken as a return from the background.
            if (ForegroundTracker.this.startedActivityCount == 0 && !activity.getClass().getSimpleName().equals(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                ForegroundTracker.this.backgroundFlag = false;
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // True when no activity was started and the app had been in the background before this start
            boolean z = ForegroundTracker.this.startedActivityCount == 0 && ForegroundTracker.this.backgroundFlag && !activity.getClass().getSimpleName().equals(StringDecoder.decode(new byte[]{}, new byte[]{}));
            LogUtils.d(StringDecoder.decode(new byte[]{}, new byte[]{}) + ForegroundTracker.this.startedActivityCount + StringDecoder.decode(new byte[]{}, new byte[]{}) + ForegroundTracker.this.backgroundFlag + StringDecoder.decode(new byte[]{}, new byte[]{}) + z + StringDecoder.decode(new byte[]{}, new byte[]{}) + activity.getClass().getSimpleName());
            if (z) {
                MmkvStore.INSTANCE.getBoolean(StringDecoder.decode(new byte[]{}, new byte[]{}));
            }
            ForegroundTracker.this.startedActivityCount++;
            ForegroundTracker.this.startedActivities.put(activity.toString(), true);
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // Every stop sets the flag, even while other activities remain started;
            // onActivityStarted still requires the count to be zero.
            ForegroundTracker.this.backgroundFlag = true;
            Boolean bool = (Boolean) ForegroundTracker.this.startedActivities.get(activity.toString());
            // Stops of activities never recorded as started, such as those started before
            // register, do not decrement, which keeps the count from going negative.
            if (bool != null && bool.booleanValue()) {
                ForegroundTracker.this.startedActivityCount--;
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }
    }
}
