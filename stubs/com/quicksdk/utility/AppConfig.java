/*
 * Stand-in for the QuickSDK host's AppConfig: a map of config values.
 */
package com.quicksdk.utility;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AppConfig {

    private static final AppConfig INSTANCE = new AppConfig();

    private final Map<String, String> values = Collections.synchronizedMap(new HashMap<String, String>());

    private AppConfig() {
    }

    public static AppConfig getInstance() {
        return INSTANCE;
    }

    public void addConfigValue(String key, String value) {
        values.put(key, value);
    }

    /** Returns null when the key is absent. */
    public String getConfigValue(String key) {
        return values.get(key);
    }

    /** The "channel_type" value as a number, 0 when absent or not a number. */
    public int getChannelType() {
        try {
            return Integer.parseInt(getConfigValue("channel_type"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String getProductCode() {
        return getConfigValue("product_code");
    }
}
