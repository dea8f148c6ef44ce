/*
 * Stand-in for Pangle / CSJ ad SDK (com.bytedance.sdk.openadsdk, not served; an ad service): only
 * the members the app's adapters call. Loads answer through the given listener with a plain view;
 * nothing is earned or reported anywhere.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/** Its view is a plain view: render() succeeds, showing it is an exposure, a click on it a click. */
public class TTNativeExpressAd implements TTClientBidding {
    private final FrameLayout view;
    private ExpressAdInteractionListener listener;

    TTNativeExpressAd(Context context) {
        view = new FrameLayout(context) {
            @Override
            protected void onAttachedToWindow() {
                super.onAttachedToWindow();
                if (listener != null) {
                    listener.onAdShow(this, 0);
                }
            }
        };
        view.setOnClickListener(v -> {
            if (listener != null) {
                listener.onAdClicked(v, 0);
            }
        });
    }

    public View getExpressAdView() { return view; }
    public void setExpressInteractionListener(ExpressAdInteractionListener listener) { this.listener = listener; }
    public void setDownloadListener(TTAppDownloadListener listener) { }
    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) { }

    public void render() {
        if (listener != null) {
            listener.onRenderSuccess(view, 0, 0);
        }
    }

    public void destroy() { listener = null; }

    @Override public java.util.Map<String, Object> getMediaExtraInfo() { return java.util.Collections.emptyMap(); }
    @Override public void win(Double auctionPrice) { }
    @Override public void loss(Double auctionPrice, String lossReason, String winBidder) { }

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);
        void onAdShow(View view, int type);
        void onRenderFail(View view, String msg, int code);
        void onRenderSuccess(View view, float width, float height);
    }
}
