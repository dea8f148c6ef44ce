/*
 * Stand-in for Baidu Mobads SDK (com.baidu.mobads.sdk.api, not served; an ad service): only the
 * members the app's adapters call. Loads answer through the given listener with a plain view;
 * nothing is earned or reported anywhere.
 */
package com.baidu.mobads.sdk.api;


import android.content.Context;
import android.widget.RelativeLayout;

public class FeedNativeView extends RelativeLayout {
    public FeedNativeView(Context context) {
        super(context);
    }

    public void setAdData(XAdNativeResponse response) {
    }

    public void changeViewLayoutParams(StyleParams params) {
    }
}
