package com.eldenix.sdk.callback;

import android.os.Bundle;

/**
 * Result interface the SDK reports through for one operation type; results are routed by the
 * CallbackType integer it was registered under.
 */
public interface BaseGameSDKCallback {

    /**
     *SDK（初始化、登录、支付、退出）调用失败
     * @param code 失败错误码
     * @param msg 失败描述信息
     */
    void onFailure(int code, String msg);

    /**
     *SDK（初始化、登录、支付、退出）成功
     * @param code 成功状态码 StatusCode.SUCCESS
     * @param data 携带的数据 eg：登录（用户id、username、sign）支付（提交给服务器验证信息）
     */
    void onSuccess(int code, Bundle data);
}
