/*
 * Stand-in for AgentWeb's WebChromeClient base (com.just.agentweb, not served; shortened name x0_2):
 * the app extends it and overrides the plain WebChromeClient callbacks.
 */
package com.just.agentweb;

import android.webkit.WebChromeClient;

public class x0_2 extends WebChromeClient {
}
