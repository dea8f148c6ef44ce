/*
 * Stand-in for JPush's JPushInterface, as the app calls it under its shortened name h_2 (JPush/JCore
 * is not served): s = getRegistrationID, Y = setDebugMode, w = init. Only those members; it
 * registers nothing and reports nothing anywhere.
 */
package cn.jpush.android.api;

import android.content.Context;

public class h_2 {
    /** No registration happens, so there is no registration id. */
    public static String s(Context context) {
        return "";
    }

    public static void Y(boolean debug) {
    }

    public static void w(Context context) {
    }
}
