package com.lanlatec.ttmj.social;

import android.app.Activity;
import android.content.Intent;

/**
 * The share module's session, as EventHandlerActivity (its transparent proxy Activity) uses it:
 * the running share (if any) is handed the proxy Activity once it is up, gets the results that
 * reach the proxy, and ends when the proxy goes. No share platform of this module is present in
 * the app, so no share session is ever started and getInstance() stays null.
 */
public class ShareManager {

    private static ShareManager instance;

    private final EventHandlerActivity.ActivityCallback callback;

    private ShareManager(EventHandlerActivity.ActivityCallback callback) {
        this.callback = callback;
    }

    /** The running share session, or null when there is none. */
    public static ShareManager getInstance() {
        return instance;
    }

    /** Hands the proxy Activity to the running share session. */
    public static void register(EventHandlerActivity activity) {
        if (instance != null && instance.callback != null) {
            instance.callback.onReady(activity);
        }
    }

    /** Ends the running share session. */
    public static void release() {
        instance = null;
    }

    /** A result that reached the proxy Activity: the session's platform takes it. */
    public void handleResult(Activity activity, Intent intent) {
    }
}
