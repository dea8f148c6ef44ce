/*
 * Registers a single receiver once; on each connectivity broadcast it rebuilds the shared device
 * facts, so later requests carry the current network type.
 */
package com.renvozo.openad.data.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.renvozo.openad.common.util.LogUtils;
import com.renvozo.openad.data.http.RequestBuilder2;

/** Keeps the device facts of the ad requests (network type) current when the connection changes. */
public class NetStatusReceiver extends BroadcastReceiver {

    private static NetStatusReceiver sReceiver;

    public static synchronized void register(Context context) {
        // Repeat calls and null contexts do nothing. The static field is the only guard against
        // registering twice.
        if (sReceiver != null || context == null) {
            return;
        }
        sReceiver = new NetStatusReceiver();
        try {
            context.registerReceiver(sReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
            // Cleared after a failed registration, so a later call can try again.
            sReceiver = null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions are ignored. The refresh rebuilds all device facts, not only the network.
        if (intent != null && ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            RequestBuilder2.getInstance().refreshDeviceInfo();
        }
    }
}
