/*
 * A singleton for real-name verification and its dialog. realNameAuthRequest sends the current
 * user's login account, the real name and the ID number to the REALNAME_AUTH_URL endpoint through
 * DoRequestUtils. A reply whose code equals StatusCode.RETSUCC goes to authSuccess with the whole
 * ResultCode. A reply with another code goes to authFail with the server message, and a transport
 * error goes to authFail with the error text. showRealNameAuthDialog shows the verification dialog
 * and attaches the caller's dismiss listener.
 */
package com.eldenix.sdk.manager;

import android.content.Context;
import android.os.Bundle;

import com.eldenix.sdk.callback.StatusCode;
import com.eldenix.sdk.model.HttpRequestEntity;
import com.eldenix.sdk.model.RequestModel;
import com.eldenix.sdk.model.ResultCode;
import com.eldenix.sdk.model.UserInformation;
import com.eldenix.sdk.network.DataCallback;
import com.eldenix.sdk.network.DoRequestUtils;
import com.eldenix.sdk.utils.util.Logger;
import com.eldenix.sdk.view.RealNameDialog;

public class AntiAddictionManager {
    private static AntiAddictionManager instance;
    private RealNameDialog realNameDialog;

    public static AntiAddictionManager getInstance() {
        if (instance == null) {
            synchronized (AntiAddictionManager.class) {
                if (instance == null) {
                    instance = new AntiAddictionManager();
                }
            }
        }
        return instance;
    }

    /**
     * 实名认证逻辑
     *
     * @param context
     */
    public void realNameAuthRequest(Context context, String realName, String idCard, RealNameDialog.RealNameAuthCallBack callBack) {
        //处理数据返回
        DataCallback<ResultCode> dataCallback = new DataCallback<ResultCode>() {
            @Override
            public void callbackError(String error) {
                Logger.e("realNameAuthRequest error:" + error);
                // Transport failures and rejected replies both end in authFail, so the caller
                // cannot tell them apart except by the message text.
                callBack.authFail(error);
            }

            @Override
            public void callbackSuccess(ResultCode data) {
                Logger.i("realNameAuthRequest success:" + data.toString());
                if (data.code == StatusCode.RETSUCC) {
                    callBack.authSuccess(data);
                } else {
                    Logger.e("实名认证失败：" + data.msg);
                    callBack.authFail(data.msg);
                }
            }
        };

        Bundle bundle = new Bundle();
        // Reads the current user directly, so a user must be logged in before verification is
        // requested.
        bundle.putString("userid", UserInformation.getInstance().getmUser().getLogin_account());
        bundle.putString("realname", realName);
        bundle.putString("idcard", idCard);

        HttpRequestEntity httpRequestEntity = new HttpRequestEntity(bundle);

        DoRequestUtils.doRequest(context, dataCallback, new RequestModel(UrlManager.getInstance().getUrlByName("REALNAME_AUTH_URL"), context, httpRequestEntity, "sdk_name_auth_loading"));
    }

    public void showRealNameAuthDialog(RealNameDialog.DialogDismissCallback callback) {
        // A dialog still showing is reused; otherwise a new one is built on SdkAppManager's
        // current context, as the activity of an earlier one may be gone. Each call replaces its
        // dismiss listener.
        if (realNameDialog == null || !realNameDialog.isShowing()) {
            realNameDialog = new RealNameDialog(SdkAppManager.getInstance().getContext());
        }
        realNameDialog.show();
        // The listener is set after show on every call, so the last caller's callback is the one
        // the dialog keeps.
        realNameDialog.setDismissListener(callback);
    }

}
