/*
 * Integer keys that CallbackManager uses to store and look up the callback for each SDK flow.
 */
package com.eldenix.sdk.callback;

/**
 * 接口类型
 *
 */

public final class CallbackType {
    public static final int INIT = 1;
    public static final int LOGIN = 2;
    public static final int LOGOUT = 3;
    public static final int PAY = 4;
    public static final int EXIT = 5;
}
