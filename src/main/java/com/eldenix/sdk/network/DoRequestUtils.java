/*
 * Static helpers that turn a RequestModel into a request and report the outcome to a DataCallback.
 * doRequest and doRequestWithShortTimeout set the timeout through NetworkUtils, then doRequestReal
 * sends a POST through NetworkApi; doGetRequest sends the same kind of request as a GET and leaves
 * the timeout alone. When the model asks for it, a LoadingDialog is shown on the main thread, and
 * each NetworkApi callback dismisses it before passing on the ResultCode or an error text.
 * doRequestCallbackStream skips NetworkApi and the dialog and hands back the raw InputStream.
 */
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

    public static void doGetRequest(final Context context, final DataCallback<ResultCode> callback, final RequestModel model) {
        // Each request has its own loading dialog, so one request's answer can't close another's.
        final LoadingDialog[] dialog = new LoadingDialog[1];
        // The context must be an Activity when the dialog is requested, because the posted code
        // casts it.
        if (model.isShowDialog()) {
            // 显示正在加载对话框
            Handler mainHandler = new Handler(Looper.getMainLooper());
            // Posted even when called on the main thread, so the dialog is built after the current
            // message returns.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Runs before the answer, which is posted to the main looper after it.
                    dialog[0] = new LoadingDialog((Activity) context);
                    // A null loading message still shows the dialog, with empty text.
                    if (model.getLoadingMsg() != null) {
                        dialog[0].show(model.getLoadingMsg());
                    } else {
                        dialog[0].show("");
                    }
                }
            });

        }

        // Every callback dismisses this request's dialog first and then reports to the caller;
        // server errors pass their text through unchanged, and network errors become a fixed
        // message.
        NetworkApi api = new NetworkApi(context, new NetworkApi.NetworkCallback() {
            @Override
            public void onSuccess(ResultCode result) {
                Logger.i(TAG, "doGetRequest onSDKSuccess" + result.toString());
                clearRequestDialog(dialog);
                callback.callbackSuccess(result);
            }

            @Override
            public void onNetworkError() {
                Logger.e(TAG, "doGetRequest onNetworkError");
                clearRequestDialog(dialog);
                callback.callbackError("网络异常,请检查后重试");
            }

            @Override
            public void onServerError(String result) {
                Logger.e(TAG, "doGetRequest onServerError");
                clearRequestDialog(dialog);
                callback.callbackError(result);
            }
        });
        // Sends the model's url and params as a GET; NetworkApi encodes the keys and drops null
        // values.
        api.compatibleGet(model.getRequestUrl(), model.getParams());
    }

    public static void doRequest(final Context context, final DataCallback<ResultCode> callback, final RequestModel model) {
        // The timeout is set on the object NetworkUtils.getInstance returns, not passed with this
        // request.
        NetworkUtils.getInstance(context).setTimeOut(30);
        doRequestReal(context, callback, model);
    }

    /**
     * 支持短超时
     */
    public static void doRequestWithShortTimeout(final Context context, final DataCallback<ResultCode> callback, final RequestModel model) {
        // Same as doRequest, but with a timeout value of 10 instead of 30.
        NetworkUtils.getInstance(context).setTimeOut(10);
        doRequestReal(context, callback, model);
    }

    public static void doRequestCallbackStream(final Context context, final DataCallback<InputStream> callback, final RequestModel model) {
        // No params, no dialog and no timeout change; a failure becomes a fixed message, and the
        // stream goes to the caller as is.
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

    /**
     * The POST counterpart of doGetRequest, without its logging.
     */
    private static void doRequestReal(final Context context, final DataCallback<ResultCode> callback, final RequestModel model) {
        // Each request has its own loading dialog, so one request's answer can't close another's.
        final LoadingDialog[] dialog = new LoadingDialog[1];
        if (model.isShowDialog()) {
            // 显示正在加载对话框
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Runs before the answer, which is posted to the main looper after it.
                    dialog[0] = new LoadingDialog((Activity) context);
                    if (model.getLoadingMsg() != null) {
                        dialog[0].show(model.getLoadingMsg());
                    } else {
                        dialog[0].show("");
                    }
                }
            });

        }

        NetworkApi api = new NetworkApi(context, new NetworkApi.NetworkCallback() {

            @Override
            public void onNetworkError() {
                clearRequestDialog(dialog);
                callback.callbackError("网络异常，请检查后重试");
            }

            @Override
            public void onServerError(String result) {
                clearRequestDialog(dialog);
                callback.callbackError(result);

            }

            @Override
            public void onSuccess(ResultCode result) {
                clearRequestDialog(dialog);
                callback.callbackSuccess(result);
            }
        });
        api.compatiblePost(model.getRequestUrl(), model.getParams());
    }

    /**
     * Clearing the slot turns later calls into no-ops, so the dialog is dismissed at most once.
     */
    private static void clearRequestDialog(LoadingDialog[] dialog) {
        if (dialog[0] != null) {
            dialog[0].dismiss();
            dialog[0] = null;
        }
    }
}
