/*
 * Stand-in for the QuickSDK host's error collector: logs the error.
 */
package com.quicksdk.ex;

import android.util.Log;

public class ExCollector {

    private static final String TAG = "ExCollector";

    public static void reportError(Throwable throwable, ExNode node) {
        Log.e(TAG, "error at " + node, throwable);
    }
}
