/*
 * Stand-in for the QuickSDK host's Extend singleton: callPlugin only records the last call.
 */
package com.quicksdk;

import android.app.Activity;

public class Extend {

    private static final Extend INSTANCE = new Extend();

    private int lastPluginType;
    private Object[] lastPluginParams;

    private Extend() {
    }

    public static Extend getInstance() {
        return INSTANCE;
    }

    public void callPlugin(Activity activity, int pluginType, Object... params) {
        lastPluginType = pluginType;
        lastPluginParams = params;
    }

    /** The type of the last callPlugin call, 0 when there was none. */
    public int getLastPluginType() {
        return lastPluginType;
    }

    public Object[] getLastPluginParams() {
        return lastPluginParams;
    }
}
