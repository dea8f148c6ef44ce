/*
 * Stand-in for Tencent GDT SDK (com.qq.e, not served; an ad service): only the members the
 * app's adapters call. Loads answer through the given listener with a plain view; nothing is
 * earned or reported anywhere.
 */
package com.qq.e.ads.nativ;

import android.content.Context;

import java.util.Collections;

public class NativeUnifiedAD {
    private final NativeADUnifiedListener listener;

    public NativeUnifiedAD(Context context, String posId, NativeADUnifiedListener listener) {
        this.listener = listener;
    }

    public void loadData(int count) {
        new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> listener.onADLoaded(Collections.singletonList(new NativeUnifiedADData())));
    }
}
