/*
 * Applies new style layout parameters to an ad view, but only when it is a Baidu FeedNativeView;
 * other views are left untouched.
 */
package com.renvozo.openad.baidulib.util;

import android.view.View;

import com.baidu.mobads.sdk.api.FeedNativeView;
import com.baidu.mobads.sdk.api.StyleParams;

public class BaiduExtraUtil {
    public static void updateView(View view, StyleParams styleParams) {
        if (view instanceof FeedNativeView) {
            ((FeedNativeView) view).changeViewLayoutParams(styleParams);
        }
    }
}
