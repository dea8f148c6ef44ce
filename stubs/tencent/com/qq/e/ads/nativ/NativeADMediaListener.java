/*
 * Stand-in for Tencent GDT SDK (com.qq.e, not served; an ad service): only the members the
 * app's adapters call. Loads answer through the given listener with a plain view; nothing is
 * earned or reported anywhere.
 */
package com.qq.e.ads.nativ;

import com.qq.e.comm.util.AdError;

public interface NativeADMediaListener {
    void onVideoInit();
    void onVideoLoading();
    void onVideoReady();
    void onVideoLoaded(int duration);
    void onVideoStart();
    void onVideoPause();
    void onVideoResume();
    void onVideoCompleted();
    void onVideoError(AdError error);
    void onVideoStop();
    void onVideoClicked();
}
