/*
 * Formats with Locale.US so the output does not change with the device language, and exposes a
 * shared GMT time zone.
 */
package com.renvozo.openad.ads.reward.module.videocache.library.extend.process;

import java.util.Locale;
import java.util.TimeZone;

public class FormatUtils {
    public static final TimeZone GMT = TimeZone.getTimeZone("GMT");

    public static String format(String fmt, Object... args) {
        return String.format(Locale.US, fmt, args);
    }
}
