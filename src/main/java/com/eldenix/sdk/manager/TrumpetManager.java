/*
 * Manages trumpet records for the logged-in user. trumpetRequest fetches them and
 * addTrumpetRequest creates one; each sends the user's login account to a URL looked up by name in
 * UrlManager and reports back through SdkCallback. loginGameSuccess marks the user logged in with
 * a chosen Trumpet, passes the account details to the registered LOGIN callback and shows the
 * welcome view. Each request needs UserInformation to hold a user, because the account is read
 * from it before the call goes out.
 */
package com.eldenix.sdk.manager;

import android.content.Context;
import android.os.Bundle;

import com.eldenix.sdk.callback.CallbackManager;
import com.eldenix.sdk.callback.CallbackType;
import com.eldenix.sdk.callback.StatusCode;
import com.eldenix.sdk.model.HttpRequestEntity;
import com.eldenix.sdk.model.RequestModel;
import com.eldenix.sdk.model.ResultCode;
import com.eldenix.sdk.model.Trumpet;
import com.eldenix.sdk.model.UserInformation;
import com.eldenix.sdk.network.DataCallback;
import com.eldenix.sdk.network.DoRequestUtils;
import com.eldenix.sdk.utils.util.CommonUtils;
import com.eldenix.sdk.utils.util.Logger;
import com.eldenix.sdk.utils.util.SDKUtil;
import com.eldenix.sdk.view.WelComeView;

public class  TrumpetManager {

    private static TrumpetManager instance;

    /**
     * Lazily creates the single instance, taking the class lock only while it is still null.
     */
    public static TrumpetManager getInstance() {
        if (instance == null){
            synchronized (TrumpetManager.class){
                if (instance == null){
                    instance = new TrumpetManager();
                }
            }
        }
        return instance;
    }

    /**
     * The caller gets data only when the result code equals StatusCode.RETSUCC; any other code or
     * a request error calls onFailure with no detail.
     */
    public void trumpetRequest(Context context, final SdkCallback callback){
        DataCallback<ResultCode> dataCallback = new DataCallback<ResultCode>() {
            @Override
            public void callbackError(String msg) {
                Logger.e("trumpetRequest error:" + msg);
                callback.onFailure();
            }

            @Override
            public void callbackSuccess(ResultCode result) {
                Logger.i("trumpetRequest success:" + result.toString());

                if (result.code == StatusCode.RETSUCC){
                    // dataArray is handed over in its string form, so the caller has to parse it
                    // again.
                    callback.onFinished(result.dataArray.toString());
                }else {
                    callback.onFailure();
                }
            }
        };

        Bundle bundle = new Bundle();
        bundle.putString("userid", UserInformation.getInstance().getmUser().getLogin_account());
        HttpRequestEntity httpEntity = new HttpRequestEntity(bundle);
        RequestModel model = new RequestModel(UrlManager.getInstance().getUrlByName("GET_XIAO_HAO_URL"),
                context, httpEntity, "sdk_get_trumpet_loding");
        DoRequestUtils.doRequest(context, dataCallback, model);
    }

    /**
     * Same flow as trumpetRequest, with the nickname sent as remark; it also shows a toast, a
     * fixed text on success or the server's msg on failure.
     */
    public void addTrumpetRequest(final Context context, String nickname, final SdkCallback callback){
        DataCallback<ResultCode> dataCallback = new DataCallback<ResultCode>() {
            @Override
            public void callbackError(String msg) {
                Logger.e("addTrumpetRequest error:" + msg);
                callback.onFailure();
            }

            @Override
            public void callbackSuccess(ResultCode result) {
                Logger.i("addTrumpetRequest success:" + result.toString());

                if (result.code == StatusCode.RETSUCC){
                    SDKUtil.showToastByData(context, "添加小号成功");
                    callback.onFinished(result.dataArray.toString());
                }else {
                    CommonUtils.showToast(context, result.msg);
                    callback.onFailure();
                }
            }
        };

        Bundle bundle = new Bundle();
        bundle.putString("userid", UserInformation.getInstance().getmUser().getLogin_account());
        bundle.putString("remark", nickname);
        HttpRequestEntity httpEntity = new HttpRequestEntity(bundle);
        RequestModel model = new RequestModel(UrlManager.getInstance().getUrlByName("SET_XIAO_HAO_URL"),
                context, httpEntity, "sdk_add_trumpet_loading");
        DoRequestUtils.doRequest(context, dataCallback, model);

    }

    public void loginGameSuccess(Context context, Trumpet trumpet) {

        // Login state and the trumpet account are written before the callback fires, so the game's
        // LOGIN handler already finds them in UserInformation.
        UserInformation.getInstance().setLogin(true);
        UserInformation.getInstance().getmUser().setTrumpet_account(trumpet.getUsername());

        Bundle bundle = new Bundle();
        // The game receives the trumpet's username, while the token, adult flag and age come from
        // the main user.
        bundle.putString("username", trumpet.getUsername());
        bundle.putString("token", UserInformation.getInstance().getmUser().getLogin_token());
        bundle.putBoolean("isAdult", UserInformation.getInstance().getmUser().isAdult());
        bundle.putInt("age", UserInformation.getInstance().getmUser().getAge());

        CallbackManager.getInstance().getCallback(CallbackType.LOGIN).onSuccess(StatusCode.SUCCESS, bundle);

        // The welcome view shows the main login account, not the trumpet username.
        WelComeView.show(context, UserInformation.getInstance().getmUser().getLogin_account());
    }
}
