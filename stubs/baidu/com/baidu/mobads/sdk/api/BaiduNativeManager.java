/*
 * Stand-in for Baidu Mobads SDK (com.baidu.mobads.sdk.api, not served; an ad service): only the
 * members the app's adapters call. Loads answer through the given listener with a plain view;
 * nothing is earned or reported anywhere.
 */
package com.baidu.mobads.sdk.api;


import android.content.Context;

import java.util.Collections;
import java.util.List;

public class BaiduNativeManager {
    public BaiduNativeManager(Context context, String adPlaceId) {
    }

    public void loadFeedAd(RequestParameters params, final FeedAdListener listener) {
        new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> listener.onNativeLoad(Collections.<NativeResponse>singletonList(new XAdNativeResponse())));
    }

    public void loadPortraitVideoAd(RequestParameters params, PortraitVideoAdListener listener) {
        loadFeedAd(params, listener);
    }

    public void loadPrerollVideo(RequestParameters params, FeedAdListener listener) {
        loadFeedAd(params, listener);
    }

    public interface FeedAdListener {
        void onNativeLoad(List<NativeResponse> list);
        void onNativeFail(int code, String msg);
        void onNoAd(int code, String msg);
        void onVideoDownloadSuccess();
        void onVideoDownloadFailed();
        void onLpClosed();
    }

    public interface PortraitVideoAdListener extends FeedAdListener {
        void onAdClick();
    }
}
