/*
 * Asks the server to send an SMS verification code to a phone number, using the GET_SMS_CODE_URL
 * endpoint and the short-timeout request path. A reply whose code is RETSUCC shows a success
 * toast, with its text looked up by resource name, and calls onFinished. Any other reply, or a
 * transport error, toasts the server message or error text and calls onFailure. Each outcome shows
 * exactly one toast and makes exactly one callback.
 */
package com.eldenix.sdk.manager;

import android.app.Activity;
import android.os.Bundle;

import com.eldenix.sdk.callback.StatusCode;
import com.eldenix.sdk.model.HttpRequestEntity;
import com.eldenix.sdk.model.RequestModel;
import com.eldenix.sdk.model.ResultCode;
import com.eldenix.sdk.network.DataCallback;
import com.eldenix.sdk.network.DoRequestUtils;
import com.eldenix.sdk.utils.util.Logger;
import com.eldenix.sdk.utils.util.ResourceMan;
import com.eldenix.sdk.utils.util.SDKUtil;

public class CodeManager {

    public static final String TAG = CodeManager.class.getSimpleName();

    private static CodeManager instance;

    public static CodeManager getInstance() {
        if (instance == null) {
            synchronized (CodeManager.class) {
                if (instance == null) {
                    instance = new CodeManager();
                }
            }
        }
        return instance;
    }

    /**
     * desc:获取短信验证码
     */
    public void getSMSCode(final Activity activity, String phone, final SdkCallback callback) {
        //处理数据返回
        DataCallback<ResultCode> dataCallback = new DataCallback<ResultCode>() {
            @Override
            public void callbackSuccess(ResultCode result) {
                Logger.i("CodeManager", "getSMSCode paramObject:" + result.toString());
                if (result.code == StatusCode.RETSUCC) {
                    // The toast text is resolved by name through getResName and ResourceMan, so
                    // that string resource must exist under the resolved name.
                    SDKUtil.showToastByData(activity, activity.getString(ResourceMan.getStringId(activity, SdkAppManager.getInstance().getResName("SDK_GET_VERIFY_CODE_SUCCESS"))));
                    // Passes null, so callers must not parse the response argument on success.
                    callback.onFinished(null);
                } else {
                    SDKUtil.showToastByData(activity, result.msg );
                    callback.onFailure();
                }
            }
            @Override
            public void callbackError(String error) {
                SDKUtil.showToastByData(activity, error );
                callback.onFailure();
            }
        };
        Bundle bundle = new Bundle();
        bundle.putString("phone", phone);
        HttpRequestEntity httpRequestEntity = new HttpRequestEntity(bundle);
        // Uses the short-timeout variant of the request helper instead of doRequest.
        DoRequestUtils.doRequestWithShortTimeout(activity, dataCallback, new RequestModel(UrlManager.getInstance().getUrlByName("GET_SMS_CODE_URL"), activity, httpRequestEntity, "sdk_get_smscode_loading"));
    }

}
