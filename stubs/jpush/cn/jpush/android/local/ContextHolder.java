/*
 * Stand-in for JPush core's ContextHolder (not served): the application context that JPush keeps
 * once started. Only the member the app calls.
 */
package cn.jpush.android.local;

import android.content.Context;

public class ContextHolder {

    public static Context context;
}
