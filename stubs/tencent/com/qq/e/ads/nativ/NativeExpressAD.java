/*
 * Stand-in for Tencent GDT SDK (com.qq.e, not served; an ad service): only the members the
 * app's adapters call. Loads answer through the given listener with a plain view; nothing is
 * earned or reported anywhere.
 */
package com.qq.e.ads.nativ;

import android.content.Context;

import com.qq.e.ads.cfg.DownAPPConfirmPolicy;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.pi.IBidding;
import com.qq.e.comm.util.AdError;

import java.util.Collections;
import java.util.List;

public class NativeExpressAD implements IBidding {
    private final Context context;
    private final NativeExpressADListener listener;

    public NativeExpressAD(Context context, ADSize size, String posId, NativeExpressADListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setDownAPPConfirmPolicy(DownAPPConfirmPolicy policy) { }
    public void setVideoOption(VideoOption option) { }

    public void loadAD(int count) {
        new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> listener.onADLoaded(Collections.singletonList(new NativeExpressADView(context, listener))));
    }

    @Override public int getECPM() { return 0; }
    @Override public void sendWinNotification(int price) { }
    @Override public void sendLossNotification(int price, int reason, String adnId) { }

    public interface NativeExpressADListener {
        void onNoAD(AdError error);
        void onADLoaded(List<NativeExpressADView> list);
        void onRenderFail(NativeExpressADView view);
        void onRenderSuccess(NativeExpressADView view);
        void onADExposure(NativeExpressADView view);
        void onADClicked(NativeExpressADView view);
        void onADClosed(NativeExpressADView view);
        void onADLeftApplication(NativeExpressADView view);
    }
}
