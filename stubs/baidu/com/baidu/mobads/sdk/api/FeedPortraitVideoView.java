/*
 * Stand-in for Baidu Mobads SDK (com.baidu.mobads.sdk.api, not served; an ad service): only the
 * members the app's adapters call. Loads answer through the given listener with a plain view;
 * nothing is earned or reported anywhere.
 */
package com.baidu.mobads.sdk.api;


import android.content.Context;
import android.widget.RelativeLayout;

public class FeedPortraitVideoView extends RelativeLayout {
    private IFeedPortraitListener listener;

    public FeedPortraitVideoView(Context context) {
        super(context);
    }

    public void setUseDownloadFrame(boolean use) { }
    public void setCanClickVideo(boolean can) { }
    public void setAdData(NativeResponse response) { }
    public void setFeedPortraitListener(IFeedPortraitListener listener) { this.listener = listener; }

    public void play() {
        if (listener != null) {
            listener.playRenderingStart();
        }
    }

    public void pause() {
        if (listener != null) {
            listener.playPause();
        }
    }

    public void resume() {
        if (listener != null) {
            listener.playResume();
        }
    }
}
