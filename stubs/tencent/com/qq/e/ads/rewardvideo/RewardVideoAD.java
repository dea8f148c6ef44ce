/*
 * Stand-in for Tencent GDT SDK (com.qq.e, not served; an ad service): only the members the
 * app's adapters call. Loads answer through the given listener with a plain view; nothing is
 * earned or reported anywhere.
 */
package com.qq.e.ads.rewardvideo;

import android.content.Context;

import com.qq.e.comm.pi.IBidding;

public class RewardVideoAD implements IBidding {
    private final RewardVideoADListener listener;
    private boolean loaded;
    private boolean shown;

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> {
            loaded = true;
            listener.onADLoad();
            listener.onVideoCached();
        });
    }

    public boolean hasShown() { return shown; }

    public boolean isValid() { return loaded; }

    public void showAD() {
        shown = true;
        listener.onADShow();
        listener.onADExpose();
    }

    @Override public int getECPM() { return 0; }
    @Override public void sendWinNotification(int price) { }
    @Override public void sendLossNotification(int price, int reason, String adnId) { }
}
