/*
 * Stand-in for Baidu Mobads SDK (com.baidu.mobads.sdk.api, not served; an ad service): only the
 * members the app's adapters call. Loads answer through the given listener with a plain view;
 * nothing is earned or reported anywhere.
 */
package com.baidu.mobads.sdk.api;


import android.content.Context;
import android.widget.RelativeLayout;

public class PatchAdView extends RelativeLayout {
    private IPatchAdListener listener;

    public PatchAdView(Context context) {
        super(context);
        setOnClickListener(v -> {
            if (listener != null) {
                listener.onAdClicked();
            }
        });
    }

    public void setVideoVolume(boolean mute) { }
    public void setPatchAdListener(IPatchAdListener listener) { this.listener = listener; }

    public void setAdData(XAdVideoResponse response) {
        if (listener != null) {
            new android.os.Handler(android.os.Looper.getMainLooper()).post(listener::onAdShow);
        }
    }
}
