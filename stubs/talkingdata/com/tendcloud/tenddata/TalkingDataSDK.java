/*
 * Stand-in for the TalkingData analytics SDK (com.tendcloud.tenddata.TalkingDataSDK, not served):
 * only the members the app calls. Nothing is sent anywhere.
 */
package com.tendcloud.tenddata;

import android.content.Context;

import java.util.Map;

public class TalkingDataSDK {

    public static void init(Context context, String appId, String channelId, String custom) {
    }

    public static void onEvent(Context context, String eventId, double value, Map<String, Object> params) {
    }

    public static void onPageBegin(Context context, String pageName) {
    }

    public static void onPageEnd(Context context, String pageName) {
    }
}
