/*
 * Stand-in for the Aliyun Queen SDK's ContextManager (not served): keeps the context the engine
 * was made with.
 */
package com.aliyun.android.libqueen.util;

import android.content.Context;

public class ContextManager {

    private static Context context;

    public static void setContext(Context context) {
        ContextManager.context = context;
    }
}
