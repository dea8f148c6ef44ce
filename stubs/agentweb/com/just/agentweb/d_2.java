/*
 * Stand-in for AgentWeb's AgentWebConfig (com.just.agentweb, not served; shortened name d_2):
 * only b(Context) = initCookiesManager, called by WebServiceStartTask.
 */
package com.just.agentweb;

import android.content.Context;
import android.webkit.CookieManager;

public class d_2 {
    public static void b(Context context) {
        CookieManager.getInstance().setAcceptCookie(true);
    }
}
