package com.renvozo.chaos;

import com.renvozo.chaos.utils.LogUtils2;

/**
 * Switches of the chaos player library: setLogEnabled turns its log on or off.
 */
public class ChaosSettings {

    public static void setLogEnabled(boolean enabled) {
        LogUtils2.setEnabled(enabled);
    }
}
