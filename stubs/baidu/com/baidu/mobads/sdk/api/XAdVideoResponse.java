/*
 * Stand-in for Baidu Mobads SDK (com.baidu.mobads.sdk.api, not served; an ad service): only the
 * members the app's adapters call. Loads answer through the given listener with a plain view;
 * nothing is earned or reported anywhere.
 */
package com.baidu.mobads.sdk.api;


public class XAdVideoResponse extends XAdNativeResponse {
    public XAdVideoResponse(NativeResponse response) {
    }
}
