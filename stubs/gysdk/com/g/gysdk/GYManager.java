/*
 * Stand-in for the GeTui one-tap sign-in SDK (com.g.gysdk.GYManager, not served): a sign-in service,
 * so a plain stand-in. Only the members the app calls. There is no operator sign-in here: init and
 * pre-login fail (reported on the main thread, as the SDK does), and a pre-login result is never valid.
 */
package com.g.gysdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class GYManager {

    private static final GYManager INSTANCE = new GYManager();

    private String channel;

    public static GYManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, GyCallBack callBack) {
        fail(callBack, "one-tap sign-in service not available");
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void ePreLogin(int timeout, GyCallBack callBack) {
        fail(callBack, "one-tap sign-in service not available");
    }

    public boolean isPreLoginResultValid() {
        return false;
    }

    private static void fail(final GyCallBack callBack, final String msg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailed(new GYResponse(-1, msg, "", ""));
            }
        });
    }
}
