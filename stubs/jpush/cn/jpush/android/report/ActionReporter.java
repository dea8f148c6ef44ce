/*
 * Stand-in for JPush core's ActionReporter (cn.jpush.android.report, not served): the JPush report
 * service is absent, so a report is only logged. Only the members the app calls.
 */
package cn.jpush.android.report;

import android.content.Context;

import cn.jpush.android.helper.Logger;

public class ActionReporter {

    public static void report(Context context, String action, String messageId) {
        Logger.debug("ActionReporter", "report " + action + " " + messageId);
    }

    public static void reportError(Context context, String action, String messageId) {
        Logger.error("ActionReporter", "error " + action + " " + messageId);
    }
}
