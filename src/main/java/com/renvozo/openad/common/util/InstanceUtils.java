package com.renvozo.openad.common.util;

import com.renvozo.openad.ads.thirdsdk.adn.interfaces.IAdn;

public class InstanceUtils {

    /** A new instance of the ad network adapter class of that name, or null when it cannot be made. */
    public static IAdn getAdNetworkInstance(String className) {
        try {
            Object instance = Class.forName(className).getDeclaredConstructor().newInstance();
            return instance instanceof IAdn ? (IAdn) instance : null;
        } catch (Throwable e) {
            LogUtils.printStackTrace(e);
            return null;
        }
    }
}
