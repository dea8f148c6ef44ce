/*
 * Stand-in for Tencent GDT SDK (com.qq.e, not served; an ad service): only the members the
 * app's adapters call. Loads answer through the given listener with a plain view; nothing is
 * earned or reported anywhere.
 */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.pi.IBidding;

import java.util.Collections;
import java.util.List;

/** A plain image ad with no material: binding it to a container shows it; its click views click. */
public class NativeUnifiedADData implements IBidding {
    private NativeADEventListener listener;

    public boolean isValid() { return true; }
    public int getAdPatternType() { return 1; }
    public String getImgUrl() { return ""; }
    public int getPictureWidth() { return 0; }
    public int getPictureHeight() { return 0; }
    public List<String> getImgList() { return Collections.emptyList(); }
    public String getTitle() { return ""; }
    public String getDesc() { return ""; }
    public String getButtonText() { return ""; }
    public String getIconUrl() { return ""; }
    public boolean isAppAd() { return false; }
    public int getAppStatus() { return 0; }
    public int getProgress() { return 0; }
    public NativeUnifiedADAppMiitInfo getAppMiitInfo() { return null; }

    public void bindMediaView(MediaView view, VideoOption option, NativeADMediaListener listener) { }
    public void bindImageViews(List<ImageView> views, int defaultImage) { }

    public void bindAdToView(Context context, NativeAdContainer container, FrameLayout.LayoutParams params, List<View> clickViews, List<View> customClickViews) {
        if (clickViews != null) {
            for (View v : clickViews) {
                v.setOnClickListener(x -> {
                    if (listener != null) {
                        listener.onADClicked();
                    }
                });
            }
        }
        new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onADExposed();
            }
        });
    }

    public void setNativeAdEventListener(NativeADEventListener listener) { this.listener = listener; }
    public void setVideoMute(boolean mute) { }
    public void pauseAppDownload() { }
    public void resumeAppDownload() { }
    public void startVideo() { }
    public void pauseVideo() { }
    public void stopVideo() { }
    public void resume() { }
    public void destroy() { listener = null; }

    @Override public int getECPM() { return 0; }
    @Override public void sendWinNotification(int price) { }
    @Override public void sendLossNotification(int price, int reason, String adnId) { }
}
