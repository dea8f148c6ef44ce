package com.renvozo.chaos;

import com.renvozo.chaos.utils.LogUtils2;

/**
 * Switches of the chaos player library: z turns its log on or off.
 */
public class b_2 {

    public static void z(boolean enabled) {
        LogUtils2.setEnabled(enabled);
    }
}
