/*
 * Stand-in for VasDolly's channel reader (com.tencent.vasdolly:helper, not served). The real one
 * reads the channel that the packaging tool wrote into the APK's signing block; the APK run here
 * carries none, so there is no channel.
 */
package com.tencent.vasdolly.helper;

import android.content.Context;

public final class ChannelReaderUtil {

    private ChannelReaderUtil() {
    }

    /** The channel written into the installed APK, or null when it has none. */
    public static String getChannel(Context context) {
        return null;
    }
}
