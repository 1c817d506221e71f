package com.eldenix.sdk.network;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.eldenix.sdk.model.RequestModel;
import com.eldenix.sdk.model.ResultCode;
import com.eldenix.sdk.utils.util.Logger;
import com.eldenix.sdk.view.LoadingDialog;

import java.io.InputStream;

public class DoRequestUtils {

    public final static String TAG = DoRequestUtils.class.getSimpleName();
    static LoadingDialog dialog = null;

    public static void doGetRequest(final Context context, final DataCallback<ResultCode> callback, final RequestModel model) {
        if (model.isShowDialog()) {
            // 显示正在加载对话框
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    clearRequestDialog();
                    dialog = new LoadingDialog((Activity) context);
                    if (model.getLoadingMsg() != null) {
                        dialog.show(model.getLoadingMsg());
                    } else {
                        dialog.show("");
                    }
                }
            });

        }

        NetworkApi api = new NetworkApi(context, new NetworkApi.NetworkCallback() {
            @Override
            public void onSuccess(ResultCode result) {
                Logger.i(TAG, "doGetRequest onSDKSuccess" + result.toString());
                clearRequestDialog();
                callback.callbackSuccess(result);
            }

            @Override
            public void onNetworkError() {
                Logger.e(TAG, "doGetRequest onNetworkError");
                clearRequestDialog();
                callback.callbackError("网络异常,请检查后重试");
            }

            @Override
            public void onServerError(String result) {
                Logger.e(TAG, "doGetRequest onServerError");
                clearRequestDialog();
                callback.callbackError(result);
            }
        });
        api.compatibleGet(model.getRequestUrl(), model.getParams());
    }

    public static void doRequest(final Context context, final DataCallback<ResultCode> callback, final RequestModel model) {
        NetworkUtils.getInstance(context).setTimeOut(30);
        doRequestReal(context, callback, model);
    }

    /**
     * 支持短超时
     */
    public static void doRequestWithShortTimeout(final Context context, final DataCallback<ResultCode> callback, final RequestModel model) {
        NetworkUtils.getInstance(context).setTimeOut(10);
        doRequestReal(context, callback, model);
    }

    public static void doRequestCallbackStream(final Context context, final DataCallback<InputStream> callback, final RequestModel model) {
        NetworkUtils.getInstance(context).getCallbackStream(model.getRequestUrl(), null, new NetworkCallback<InputStream>() {
            @Override
            public void onFailure() {
                callback.callbackError("网络异常，请检查后重试");
            }

            @Override
            public void onSuccess(InputStream inputStream) {
                callback.callbackSuccess(inputStream);

            }
        });
    }

    private static void doRequestReal(final Context context, final DataCallback<ResultCode> callback, final RequestModel model) {
        if (model.isShowDialog()) {
            // 显示正在加载对话框
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    clearRequestDialog();
                    dialog = new LoadingDialog((Activity) context);
                    if (model.getLoadingMsg() != null) {
                        dialog.show(model.getLoadingMsg());
                    } else {
                        dialog.show("");
                    }
                }
            });

        }

        NetworkApi api = new NetworkApi(context, new NetworkApi.NetworkCallback() {

            @Override
            public void onNetworkError() {
                clearRequestDialog();
                callback.callbackError("网络异常，请检查后重试");
            }

            @Override
            public void onServerError(String result) {
                clearRequestDialog();
                callback.callbackError(result);

            }

            @Override
            public void onSuccess(ResultCode result) {
                clearRequestDialog();
                callback.callbackSuccess(result);
            }
        });
        api.compatiblePost(model.getRequestUrl(), model.getParams());
    }

    private static void clearRequestDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
