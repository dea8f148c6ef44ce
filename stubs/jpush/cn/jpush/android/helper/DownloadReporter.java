/*
 * Stand-in for JPush core's DownloadReporter (not served): the JPush report service is absent, so
 * a report is only logged. Only the members the app calls.
 */
package cn.jpush.android.helper;

import android.content.Context;

public class DownloadReporter {

    public static void report(String messageId, int code, Context context) {
        Logger.debug("DownloadReporter", "report " + messageId + " " + code);
    }
}
