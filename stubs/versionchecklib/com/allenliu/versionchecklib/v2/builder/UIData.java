/*
 * Stand-in for CheckVersionLib's UIData (not served), under the shortened names the app calls:
 * a() = create, g(url) = setDownloadUrl.
 */
package com.allenliu.versionchecklib.v2.builder;

public class UIData {

    private String downloadUrl;

    public static UIData a() {
        return new UIData();
    }

    public UIData g(String downloadUrl) {
        this.downloadUrl = downloadUrl;
        return this;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
