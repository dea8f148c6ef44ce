/*
 * Stand-in for AgentWeb's UI controller (AbsAgentWebUIController, com.just.agentweb, not served;
 * shortened name i_2): only onOpenPagePrompt = l(view, url, callback), which the app overrides.
 */
package com.just.agentweb;

import android.os.Handler;
import android.webkit.WebView;

public abstract class i_2 {
    /** onOpenPagePrompt: asks whether to open another app for the url */
    public void l(WebView view, String url, Handler.Callback callback) {
    }
}
