package com.renvozo.chaos;

import java.util.HashMap;
import java.util.Map;

/**
 * Player configuration handed to MediaOptions: whether the chaos dispatcher is used.
 */
public class ConfigUtils {

    public static Map<String, Object> getConfig(boolean useChaos) {
        Map<String, Object> config = new HashMap<>();
        config.put("use_chaos", useChaos);
        return config;
    }
}
