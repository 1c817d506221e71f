/*
 * Result codes passed to BaseGameSDKCallback, where SUCCESS is positive and each failure is
 * negative, together with fixed request and result codes for activity launches.
 */
package com.eldenix.sdk.callback;

public final class StatusCode {

    public static final int SUCCESS = 10000;
    public static final int NETWORK_ERROR = -10001;
    public static final int INIT_FAIL = -10002; // SDK初始化失败
    public static final int NOT_LOGIN = -10003; // 未登录
    public static final int LOGIN_FAIL = -10004; // 登录失败
    public static final int LOGOUT_FAIL = -10005; // 登出失败
    public static final int PAY_FAIL = -10006; // 充值失败


    public static final int RETSUCC = 1;

    public static final int ACTIVITY_REQUEST_CODE = 23432; //activity请求码

    public static final int ACTIVITY_RESULT_CODE = 11234; //activity结果码

}
