/*
 * Drives account login, registration and logout against the SDK server and stores the session
 * afterwards. Password, phone-code and openid login and registration each build a Bundle and send
 * it through DoRequestUtils. On a RETSUCC reply, each passes an Account made from the entered name
 * and the server token to loginSuccessCallback, then calls the caller's onFinished.
 * loginSuccessCallback saves the account, fills the shared UserInformation user and sets the
 * AUTO_LOGIN and SHOW_ACCOUNT preferences. It then shows the notice dialog, or for non-adults the
 * real-name dialog first, whose cancel logs the user out. Non-success replies of the login and
 * register requests clear the login flag.
 */
package com.eldenix.sdk.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.eldenix.sdk.activity.SdkFragmentActivity;
import com.eldenix.sdk.callback.CallbackManager;
import com.eldenix.sdk.callback.CallbackType;
import com.eldenix.sdk.callback.StatusCode;
import com.eldenix.sdk.fragment.SdkFragmentManager;
import com.eldenix.sdk.model.Account;
import com.eldenix.sdk.model.HttpRequestEntity;
import com.eldenix.sdk.model.RequestModel;
import com.eldenix.sdk.model.ResultCode;
import com.eldenix.sdk.model.SQUserInfo;
import com.eldenix.sdk.model.UserInformation;
import com.eldenix.sdk.network.DataCallback;
import com.eldenix.sdk.network.DoRequestUtils;
import com.eldenix.sdk.utils.util.ApplicationPrefUtils;
import com.eldenix.sdk.utils.util.CommonUtils;
import com.eldenix.sdk.utils.util.DateTimeUtil;
import com.eldenix.sdk.utils.util.Logger;
import com.eldenix.sdk.utils.util.SDKUtil;
import com.eldenix.sdk.view.NoticeDialog;
import com.eldenix.sdk.view.RealNameDialog;

import org.json.JSONObject;

public class LoginManager {
    private static LoginManager instance;

    /**
     * Double-checked lazy singleton: the second null test inside the lock stops two threads that
     * both saw null from each creating an instance.
     */
    public static LoginManager getInstance() {
        if (instance == null) {
            synchronized (LoginManager.class) {
                if (instance == null) {
                    instance = new LoginManager();
                }
            }
        }
        return instance;
    }

    /**
     * The password is checked locally first. If the check fails, verifyPassword has already shown
     * a toast, and neither the request nor any callback happens, so the caller hears nothing back.
     */
    public void normalLoginRequest(final Activity activity, final String username, String pwd, final SdkCallback callback) {
        if (!verifyPassword(activity, pwd)) {
            return;
        }

        DataCallback<ResultCode> dataCallback = new DataCallback<ResultCode>() {
            @Override
            public void callbackError(String error) {
                Logger.e("normalLoginRequest error:" + error);
                SDKUtil.showToastByData(activity, error);
                callback.onFailure();
            }

            @Override
            public void callbackSuccess(ResultCode result) {
                Logger.i("normalLoginRequest success:" + result.toString());
                if (result.code == StatusCode.RETSUCC) {
                    String token = result.data.optString("token");
                    Account account = new Account(username, token);
                    loginSuccessCallback(activity, account, result.data);
                    // onFinished is called with null because success carries no payload to the
                    // caller; the session data lives in UserInformation instead.
                    callback.onFinished(null);
                } else {
                    // A non-RETSUCC reply toasts the server's msg and clears the login flag. A
                    // transport error only toasts the error text and calls onFailure, leaving the
                    // flag as it was.
                    callback.onFailure();
                    SDKUtil.showToastByData(activity, result.msg);
                    UserInformation.getInstance().setLogin(false);
                }
            }
        };
        Bundle bundle = new Bundle();
        bundle.putString("userid", username);
        bundle.putString("pwd", pwd);
        HttpRequestEntity entity = new HttpRequestEntity(bundle);
        DoRequestUtils.doRequest(activity, dataCallback, new RequestModel(UrlManager.getInstance().getUrlByName("LOGIN_URL"), activity, entity, "sdk_loading"));
    }

    /**
     * Unlike password login, the phone number and code go out without any local check and the
     * server decides. On success the phone number becomes the stored account name.
     */
    public void phoneLoginRequest(final Activity activity, final String phoneNum, String phoneCode, final SdkCallback callback) {
        DataCallback<ResultCode> dataCallback = new DataCallback<ResultCode>() {
            @Override
            public void callbackError(String error) {
                Logger.e("phoneLoginRequest error:" + error);
                SDKUtil.showToastByData(activity, error);
                callback.onFailure();
            }

            @Override
            public void callbackSuccess(ResultCode result) {
                Logger.i("phoneLoginRequest success:" + result.toString());
                if (result.code == StatusCode.RETSUCC) {
                    String token = result.data.optString("token");
                    // 使用服务端返回的token
                    Account account = new Account(phoneNum, token);
                    loginSuccessCallback(activity, account, result.data);
                    callback.onFinished(null);
                } else {
                    callback.onFailure();
                    SDKUtil.showToastByData(activity, result.msg);
                    UserInformation.getInstance().setLogin(false);
                }
            }
        };
        Bundle bundle = new Bundle();
        bundle.putString("phone", phoneNum);
        bundle.putString("code", phoneCode);
        // Phone login and registration use the three-argument entity form with both flags true,
        // while password and openid login use the single-argument form.
        HttpRequestEntity entity = new HttpRequestEntity(bundle, true, true);
        DoRequestUtils.doRequest(activity, dataCallback, new RequestModel(UrlManager.getInstance().getUrlByName("PHONE_LOGIN_URL"), activity, entity, "sdk_loading"));
    }

    /**
     * Logs in with a stored openid instead of a password. The username is not sent; it is only
     * used as the account name once the server accepts the openid.
     */
    public void quickLoginRequest(final Activity activity, final String username, String loginToken, final SdkCallback callback) {
        DataCallback<ResultCode> dataCallback = new DataCallback<ResultCode>() {
            @Override
            public void callbackError(String error) {
                Logger.e("quickLoginRequest error:" + error);
                SDKUtil.showToastByData(activity, error);
                callback.onFailure();
            }

            @Override
            public void callbackSuccess(ResultCode result) {
                Logger.i("quickLoginRequest success:" + result.toString());
                if (result.code == StatusCode.RETSUCC) {
                    String token = result.data.optString("token");
                    // 使用服务端返回的token
                    Account account = new Account(username, token);
                    loginSuccessCallback(activity, account, result.data);
                    callback.onFinished(null);
                } else {
                    callback.onFailure();
                    SDKUtil.showToastByData(activity, result.msg);
                    UserInformation.getInstance().setLogin(false);
                }
            }
        };
        Bundle bundle = new Bundle();
        bundle.putString("openid", loginToken);
        HttpRequestEntity entity = new HttpRequestEntity(bundle);
        DoRequestUtils.doRequest(activity, dataCallback, new RequestModel(UrlManager.getInstance().getUrlByName("QUICK_LOGIN_URL"), activity, entity, "sdk_loading"));
    }

    /**
     * Hands the server's account data to the caller as the JSON text of result.data. Neither
     * failure path shows a toast or changes any session state.
     */
    public void getAutoSetAccountRequest(final Activity activity, final SdkCallback callback) {
        DataCallback<ResultCode> dataCallback = new DataCallback<ResultCode>() {
            @Override
            public void callbackError(String error) {
                Logger.e("getAutoSetAccountRequest error:" + error);
                callback.onFailure();
            }

            @Override
            public void callbackSuccess(ResultCode result) {
                Logger.i("getAutoSetAccountRequest success:" + result.toString());
                if (result.code == StatusCode.RETSUCC) {
                    callback.onFinished(result.data.toString());
                } else {
                    Logger.e("getAutoSetAccount fail");
                    callback.onFailure();
                }
            }
        };
        HttpRequestEntity entity = new HttpRequestEntity();
        // No loading name is passed to RequestModel here, unlike the login and register requests.
        DoRequestUtils.doRequest(activity, dataCallback, new RequestModel(UrlManager.getInstance().getUrlByName("GET_AUTO_ACCOUNT"), activity, entity));
    }

    /**
     * Registration logs the new user straight in: a RETSUCC reply goes through the same
     * loginSuccessCallback as a login, using the chosen username and the returned token.
     */
    public void registerRequest(final Activity activity, final String username, final String pwd, final SdkCallback callback) {
        if (!verifyPassword(activity, pwd)) {
            return;
        }

        DataCallback<ResultCode> dataCallback = new DataCallback<ResultCode>() {
            @Override
            public void callbackError(String error) {
                Logger.e("registerRequest error:" + error);
                SDKUtil.showToastByData(activity, error);
                // Here a transport error also clears the login flag, which the error paths of the
                // login requests do not do.
                UserInformation.getInstance().setLogin(false);
                callback.onFailure();
            }

            @Override
            public void callbackSuccess(ResultCode result) {
                Logger.i("registerRequest success:" + result.toString());
                if (result.code == StatusCode.RETSUCC) {
                    // 注册成功
                    String token = result.data.optString("token");
                    Account account = new Account(username, token);
                    loginSuccessCallback(activity, account, result.data);
                    callback.onFinished(null);
                } else {
                    SDKUtil.showToastByData(activity, result.msg);
                    UserInformation.getInstance().setLogin(false);
                    callback.onFailure();
                }
            }
        };
        Bundle bundle = new Bundle();
        bundle.putString("userid", username);
        bundle.putString("pwd", pwd);
        HttpRequestEntity entity = new HttpRequestEntity(bundle, true, true);
        DoRequestUtils.doRequest(activity, dataCallback, new RequestModel(UrlManager.getInstance().getUrlByName("REGISTER_URL"), activity, entity, "sdk_register_loading"));
    }

    /**
     * Logout removes the auto-login flag and the cached user, then tells the logout callback of
     * success.
     */
    public void logoutRequest(final Activity activity) {
        // All three steps run before the LOGOUT callback fires, so a listener already sees no user
        // and no auto-login preference. The account list kept by AccountManager and the
        // SHOW_ACCOUNT preference are left as they are.
        ApplicationPrefUtils.remove(activity, "AUTO_LOGIN");
        UserInformation.getInstance().setmUser(null);
        UserInformation.getInstance().setLogin(false);
        // 通知登录回调已登出
        CallbackManager.getInstance().getCallback(CallbackType.LOGOUT).onSuccess(StatusCode.SUCCESS, new Bundle());
    }

    private void loginSuccessCallback(final Activity activity, final Account account, JSONObject json) {
        //账号登陆保存本地
        AccountManager.getInstance().addAccount(activity, account);

        // optInt yields 0 when adult or age is missing, so a reply without adult counts as not
        // adult and leads to the real-name dialog.
        final Integer adult = json.optInt("adult");
        final Integer age = json.optInt("age");
        // 用户信息保存缓存
        SQUserInfo userInfo = new SQUserInfo();
        userInfo.setLogin_account(account.getName());
        userInfo.setLogin_token(account.getToken());
        // Any non-zero adult value, for example 1 or 2, marks the user as adult.
        userInfo.setAdult(adult != 0);
        userInfo.setAge(age);
        UserInformation.getInstance().setmUser(userInfo);

        //记录当前时间戳
        UserInformation.getInstance().setTcLoginTime(DateTimeUtil.getUnixTime());
        //记录登陆成功的账号
        ApplicationPrefUtils.setBoolean(activity, "AUTO_LOGIN", true);
        ApplicationPrefUtils.setString(activity, "SHOW_ACCOUNT", userInfo.getLogin_account());

        if (userInfo.isAdult()) {
            showNoticeDialog();
        } else {
            // Non-adults must pass real-name verification first. Confirming continues to the
            // notice dialog, while cancelling runs logoutRequest, which undoes the session stored
            // just above and fires the LOGOUT callback.
            AntiAddictionManager.getInstance().showRealNameAuthDialog(new RealNameDialog.DialogDismissCallback() {
                @Override
                public void onCancel() {
                    logoutRequest(activity);
                }

                @Override
                public void onConform() {
                    showNoticeDialog();
                }
            });
        }
    }

    /**
     * Reached after login for adults, or after real-name confirmation. A failed notice request
     * makes NoticeManager call onDismiss directly, so SdkFragmentActivity still opens even when no
     * notice is shown.
     */
    private void showNoticeDialog() {
        NoticeManager.getInstance().showNoticeDialog(new NoticeDialog.DialogDismissCallback() {
            @Override
            public void onDismiss() {
                // The next screen opens on the shared SDK context, not the login activity, and
                // starts with the sub-account screen.
                Context context = SdkAppManager.getInstance().getContext();
                Intent intent = new Intent(context, SdkFragmentActivity.class);
                intent.putExtra(SdkFragmentManager.FRAGMENT_TYPE, SdkFragmentManager.TRUMPET);
                context.startActivity(intent);
            }
        });
    }

    /**
     * 验证密码是否合法
     *
     * @param activity
     * @param pwd      密码
     * @return true：合法；false：不合法
     */
    private boolean verifyPassword(Activity activity, String pwd) {
        // Rules are non-empty and at least 6 characters, with no upper bound or character check;
        // null counts as empty through TextUtils.isEmpty. For example, "12345" fails with the
        // length toast and "123456" passes.
        if (TextUtils.isEmpty(pwd)) {
            CommonUtils.showToast(activity, "密码不能为空");
        } else if (pwd.length() < 6) {
            CommonUtils.showToast(activity, "密码不能少于6位数");
        } else {
            return true;
        }
        return false;
    }
}
