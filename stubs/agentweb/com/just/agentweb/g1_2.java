/*
 * Stand-in for AgentWeb's WebViewClient base (com.just.agentweb, not served; shortened name g1_2):
 * the app extends it and overrides the plain WebViewClient callbacks.
 */
package com.just.agentweb;

import android.webkit.WebViewClient;

public class g1_2 extends WebViewClient {
}
