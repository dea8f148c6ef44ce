/*
 * Stand-in for AgentWeb (com.just.agentweb.AgentWeb, not served; the app calls it under shortened
 * names). A plain Android WebView put into the given parent, with only the members the app calls:
 * with(activity) = z, the builder chain (n0/e/s/p/k/o/m/h/f/e/c/b), the JS interface holder p(),
 * the web lifecycle t(), back() = c(), quickCallJs o().d(js) and the WebCreator s().getWebView().
 */
package com.just.agentweb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class AgentWeb {

    public enum SecurityType { DEFAULT_CHECK, STRICT_CHECK }

    private final WebView webView;

    private AgentWeb(WebView webView) {
        this.webView = webView;
    }

    /** AgentWeb.with(activity) */
    public static Builder z(Activity activity) {
        return new Builder(activity);
    }

    /** getJsInterfaceHolder() */
    public JsInterfaceHolder p() {
        return new JsInterfaceHolder(webView);
    }

    /** getWebLifeCycle() */
    public WebLifeCycle t() {
        return new WebLifeCycle(webView);
    }

    /** back(): goes back in the page history, false when there is none */
    public boolean c() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    /** getJsAccessEntrace() */
    public JsAccessEntrace o() {
        return new JsAccessEntrace(webView);
    }

    /** getWebCreator() */
    public WebCreator s() {
        return new WebCreator(webView);
    }

    public static class Builder {
        private final Activity activity;
        private ViewGroup parent;
        private ViewGroup.LayoutParams layoutParams;
        private WebViewClient webViewClient;
        private WebChromeClient webChromeClient;

        Builder(Activity activity) {
            this.activity = activity;
        }

        /** setAgentWebParent */
        public Builder n0(ViewGroup parent, ViewGroup.LayoutParams layoutParams) {
            this.parent = parent;
            this.layoutParams = layoutParams;
            return this;
        }

        /** useDefaultIndicator(color, height): no progress indicator here */
        public Builder e(int color, int height) {
            return this;
        }

        /** setWebViewClient */
        public Builder s(WebViewClient client) {
            this.webViewClient = client;
            return this;
        }

        /** setWebChromeClient */
        public Builder p(WebChromeClient client) {
            this.webChromeClient = client;
            return this;
        }

        /** setMainFrameErrorView(layoutRes, clickId): not shown here */
        public Builder k(int layoutRes, int clickViewId) {
            return this;
        }

        /** setSecurityType */
        public Builder o(SecurityType type) {
            return this;
        }

        /** setOpenOtherPageWays */
        public Builder m(DefaultWebClient.OpenOtherPageWays ways) {
            // The ways are ignored here, unlike AgentWeb, which uses them to decide whether a link
            // to another app opens directly, asks first or is refused.
            return this;
        }

        /** setAgentWebUIController */
        public Builder h(i_2 controller) {
            // The controller is dropped here, so its l() prompt never fires, unlike AgentWeb,
            // which calls onOpenPagePrompt before opening another app when the ways are ASK.
            return this;
        }

        /** interceptUnknownUrl */
        public Builder f() {
            // Nothing is intercepted in this stub, unlike AgentWeb, which stops the page from
            // loading urls whose scheme it cannot handle.
            return this;
        }

        /** createAgentWeb */
        @SuppressLint("SetJavaScriptEnabled")
        public PreAgentWeb e() {
            WebView webView = new WebView(activity);
            webView.getSettings().setJavaScriptEnabled(true);
            if (webViewClient != null) webView.setWebViewClient(webViewClient);
            if (webChromeClient != null) webView.setWebChromeClient(webChromeClient);
            parent.addView(webView, layoutParams);
            return new PreAgentWeb(new AgentWeb(webView));
        }
    }

    public static class PreAgentWeb {
        private final AgentWeb agentWeb;

        PreAgentWeb(AgentWeb agentWeb) {
            this.agentWeb = agentWeb;
        }

        /** ready() */
        public PreAgentWeb c() {
            return this;
        }

        /** go(url) */
        public AgentWeb b(String url) {
            agentWeb.webView.loadUrl(url);
            return agentWeb;
        }
    }

    public static class JsInterfaceHolder {
        private final WebView webView;

        JsInterfaceHolder(WebView webView) {
            this.webView = webView;
        }

        /** addJavaObject(name, object) */
        @SuppressLint("JavascriptInterface")
        public JsInterfaceHolder a(String name, Object object) {
            webView.addJavascriptInterface(object, name);
            return this;
        }
    }

    public static class WebLifeCycle {
        private final WebView webView;

        WebLifeCycle(WebView webView) {
            this.webView = webView;
        }

        public void onPause() {
            webView.onPause();
        }

        public void onResume() {
            webView.onResume();
        }

        public void onDestroy() {
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) parent.removeView(webView);
            webView.destroy();
        }
    }

    public static class JsAccessEntrace {
        private final WebView webView;

        JsAccessEntrace(WebView webView) {
            this.webView = webView;
        }

        /** quickCallJs(javascript) */
        public void d(String javascript) {
            webView.evaluateJavascript(javascript, null);
        }
    }

    public static class WebCreator {
        private final WebView webView;

        WebCreator(WebView webView) {
            this.webView = webView;
        }

        public WebView getWebView() {
            return webView;
        }
    }
}
