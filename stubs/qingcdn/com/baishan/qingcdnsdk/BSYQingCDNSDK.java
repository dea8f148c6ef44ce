// Stand-in for the Baishan QingCDN SDK (com.baishan.qingcdnsdk, not served): only the members
// QingCdnUrlRewriter calls. Acceleration is never on here, and transform leaves URLs as they are.
package com.baishan.qingcdnsdk;

import android.content.Context;

public class BSYQingCDNSDK {

    private static final BSYQingCDNSDK INSTANCE = new BSYQingCDNSDK();

    public static BSYQingCDNSDK getInstance() {
        return INSTANCE;
    }

    public static boolean isQingCdnEnable(Context context) {
        return false;
    }

    public String[] transform(String[] urls, int timeout) {
        return urls;
    }
}
