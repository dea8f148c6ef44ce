/*
 * Stand-in for Reyun TrackingIO (com.reyun.tracking.sdk.Tracking, not served): only the members the
 * app calls. Nothing is sent anywhere, and the SDK hands out no device id.
 */
package com.reyun.tracking.sdk;

import android.content.Context;

import java.util.Map;

public class Tracking {

    public static void setDebugMode(boolean debug) {
    }

    public static void initWithKeyAndChannelId(Context context, InitParameters parameters) {
    }

    public static String getDeviceId() {
        return null;
    }

    public static void setEvent(String eventName, Map<String, Object> params) {
    }
}
