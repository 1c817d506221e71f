/*
 * Forwards to android.util.Log at debug, error, info, verbose and warn levels. The one-argument
 * forms use TAG and the two-argument forms take the caller's tag. printLog and printErrorLog
 * behave like i and e with a tag.
 */
package com.eldenix.sdk.utils.util;

import android.util.Log;

/**
 * 日志工具，单参数形式使用统一 tag
 */
public class Logger {

    /**
     * Public, so logcat can be filtered on the tag used by the one-argument methods.
     */
    public static final String TAG = "EldenixSDK";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void printLog(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void printErrorLog(String tag, String msg) {
        Log.e(tag, msg);
    }
}
