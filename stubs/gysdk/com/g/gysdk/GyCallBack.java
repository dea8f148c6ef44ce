/*
 * Stand-in for the GeTui one-tap sign-in SDK's callback (com.g.gysdk.GyCallBack, not served).
 */
package com.g.gysdk;

public interface GyCallBack {

    void onSuccess(GYResponse response);

    void onFailed(GYResponse response);
}
