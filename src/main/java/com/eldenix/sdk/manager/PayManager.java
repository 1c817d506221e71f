/*
 * Handles payment in three steps: querying PAY_TYPE_URL with an amount, creating an order at
 * PAY_URL, and running the Alipay SDK's PayTask for app payment. The two requests send the current
 * user's login account and hand the server's reply text to the caller's SdkCallback. alipayV2 runs
 * payV2 on a new thread and posts the result map to mHandler. The handler turns the result status
 * into a SUCCESS or PAY_FAIL call on the PAY callback from CallbackManager, toasting most
 * failures. The auth branch of the handler only logs.
 */
package com.eldenix.sdk.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.eldenix.sdk.alipay.AuthResult;
import com.eldenix.sdk.alipay.PayResult;
import com.eldenix.sdk.callback.CallbackManager;
import com.eldenix.sdk.callback.CallbackType;
import com.eldenix.sdk.callback.StatusCode;
import com.eldenix.sdk.model.HttpRequestEntity;
import com.eldenix.sdk.model.PayInfo;
import com.eldenix.sdk.model.PaymentType;
import com.eldenix.sdk.model.RequestModel;
import com.eldenix.sdk.model.ResultCode;
import com.eldenix.sdk.model.UserInformation;
import com.eldenix.sdk.network.DataCallback;
import com.eldenix.sdk.network.DoRequestUtils;
import com.eldenix.sdk.utils.util.CommonUtils;
import com.eldenix.sdk.utils.util.Logger;
import com.eldenix.sdk.utils.util.SDKUtil;

import java.util.Map;

public class PayManager {
    public static final String TAG = PayManager.class.getSimpleName();
    public static final String PAY_TYPE_WECHAT = "wechat";
    public static final String PAY_TYPE_ALIPAY = "alipay";
    public static final String PAY_TYPE_DIAMOND = "diamond";
    public static final String PAY_TRADE_APP = "app";
    public static final String PAY_TRADE_H5 = "h5";
    private static PayManager instance;

    public static PayManager getInstance() {
        if (instance == null) {
            synchronized (PayManager.class) {
                if (instance == null) {
                    instance = new PayManager();
                }
            }
        }
        return instance;
    }


    // 支付宝 begin
    private final int SDK_PAY_FLAG = 1;
    private final int SDK_AUTH_FLAG = 2;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (resultStatus.equals("9000")) {
                        Logger.printLog("PayManager", "支付成功 resultStatus:" + resultStatus + " resultInfo:" + resultInfo);
                        // Success reports SUCCESS with an empty Bundle; nothing from resultInfo is
                        // passed on.
                        CallbackManager.getInstance().getCallback(CallbackType.PAY).onSuccess(StatusCode.SUCCESS, new Bundle());
                        return;
                    } else {
                        Logger.printLog("PayManager", "支付失败 resultStatus:" + resultStatus + " resultInfo:" + resultInfo);
                        // All other statuses report PAY_FAIL to the pay callback, and most also show a
                        // toast with the status code, e.g. "订单支付失败，状态码：4000".
                        if (resultStatus.equals("4000")) {
                            resultInfo = "订单支付失败";
                        } else if (resultStatus.equals("5000")) {
                            resultInfo = "订单重复请求";
                        } else if (resultStatus.equals("6001")) {
                            // 用户取消，不提示
                            CallbackManager.getInstance().getCallback(CallbackType.PAY).onFailure(StatusCode.PAY_FAIL, "error:" + resultStatus);
                            // Returning here skips the shared toast below, so a cancel still
                            // reports PAY_FAIL but silently.
                            return;
                        } else if (resultStatus.equals("6002")) {
                            resultInfo = "网络连接出错";
                        } else if (resultStatus.equals("6004")) {
                            resultInfo = "支付结果未知，请查看游戏到账情况";
                        } else if (resultStatus.equals("8000")) {
                            resultInfo = "正在处理中……";
                        } else {
                            resultInfo = "其它支付错误";
                        }
                        // Every status that reaches here is toasted on the SDK context before
                        // PAY_FAIL is reported with "error:" plus the status. For example, 6002
                        // shows "网络连接出错，状态码：6002".
                        CommonUtils.showToast(SdkAppManager.getInstance().getContext(), resultInfo + "，状态码：" + resultStatus);
                        CallbackManager.getInstance().getCallback(CallbackType.PAY).onFailure(StatusCode.PAY_FAIL, "error:" + resultStatus);
                    }
                    break;
                }
                case SDK_AUTH_FLAG: {
                    @SuppressWarnings("unchecked")
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();

                    // resultStatus 为“9000”且result_code 为“200”则代表授权成功
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        Logger.printLog(TAG, "授权成功");
                    } else {
                        // 其他状态值则为授权失败
                        Logger.printLog(TAG, "授权失败");
                    }
                    // Auth outcomes are only logged; no callback is told.
                    break;
                }
                default:
                    break;
            }
        }
    };

    // 支付宝 end

    /**
     * 获取支付类型
     *
     * @param activity
     * @param money    订单价格
     * @param callback
     */
    public void getPayTypeRequest(final Activity activity, double money, final SdkCallback callback) {
        DataCallback<ResultCode> dataCallback = new DataCallback<ResultCode>() {
            @Override
            public void callbackError(String error) {
                Logger.e("getPayTypeRequest error:" + error);
                SDKUtil.showToastByData(activity, error);
                callback.onFailure();
            }

            @Override
            public void callbackSuccess(ResultCode result) {
                Logger.i("getPayTypeRequest success:" + result.toString());
                if (result.code == StatusCode.RETSUCC) {
                    callback.onFinished(result.data.toString());
                } else {
                    Logger.e("getPayTypeRequest fail");
                    CommonUtils.showToast(activity, result.msg);
                    callback.onFailure();
                }
            }
        };
        Bundle bundle = new Bundle();
        // Reads the cached user set by a successful login, so this must run after login has
        // completed.
        bundle.putString("userid", UserInformation.getInstance().getmUser().getLogin_account());
        bundle.putString("money", String.valueOf(money));
        HttpRequestEntity entity = new HttpRequestEntity(bundle);
        // As in createPayOrder, no loading name is passed to RequestModel.
        DoRequestUtils.doRequest(activity, dataCallback, new RequestModel(UrlManager.getInstance().getUrlByName("PAY_TYPE_URL"), activity, entity));
    }

    /**
     * 创建支付订单
     *
     * @param activity
     * @param payType
     * @param voucherId 代金券Id，有就传，没有传空或者null
     * @param payInfo
     * @param callback
     */
    public void createPayOrder(final Activity activity, final PaymentType payType, String voucherId, PayInfo payInfo, final SdkCallback callback) {
        DataCallback<ResultCode> dataCallback = new DataCallback<ResultCode>() {
            @Override
            public void callbackError(String error) {
                // A transport error toasts the raw error text, while a server failure toasts
                // result.msg instead.
                CommonUtils.showToast(activity, error);
                callback.onFailure();
            }

            @Override
            public void callbackSuccess(ResultCode result) {
                Logger.i("createPayOrder success:" + result.toString());
                if (result.code == StatusCode.RETSUCC) {
                    // The order reply can arrive as plain text in dataStr or as a data object.
                    // dataStr wins when non-empty; otherwise data is returned as JSON text.
                    if (TextUtils.isEmpty(result.dataStr)) {
                        callback.onFinished(result.data.toString());
                    } else {
                        callback.onFinished(result.dataStr);
                    }
                } else {
                    Logger.e("createPayOrder fail");
                    CommonUtils.showToast(activity, result.msg);
                    callback.onFailure();
                }
            }
        };
        Bundle bundle = new Bundle();
        bundle.putString("userid", UserInformation.getInstance().getmUser().getLogin_account());
        bundle.putString("paytype", payType.getType());
        bundle.putString("paytrade", payType.getPayTrade());
        // voucherId may be null or empty, as the javadoc allows, and is put into the bundle as
        // given.
        bundle.putString("couponid", voucherId);
        bundle.putString("secondcode", payInfo.getPayPwd());
        bundle.putString("orderid", payInfo.getCpOrderId());
        bundle.putString("roleid", payInfo.getRoleId());
        bundle.putString("rolename", payInfo.getRoleName());
        bundle.putString("serverid", payInfo.getServerId());
        // money is the one numeric field, stored with putDouble, while every other field goes in
        // as a string.
        bundle.putDouble("money", payInfo.getMoney());
        bundle.putString("goods", payInfo.getGoodsName());
        bundle.putString("goodsDesc", payInfo.getGoodsDesc());
        bundle.putString("ext", payInfo.getExtParams());
        HttpRequestEntity entity = new HttpRequestEntity(bundle);
        DoRequestUtils.doRequest(activity, dataCallback, new RequestModel(UrlManager.getInstance().getUrlByName("PAY_URL"), activity, entity));
    }

    /**
     * 支付宝支付，结果通过mHandler回调
     */
    public void alipayV2(final Activity activity, final String orderInfo) {
        // Each call starts a new Thread for payV2. The result never returns to the caller
        // directly; it only arrives through mHandler and the PAY callback.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // PayTask is built on the SDK context, not on the activity passed in; that context
                // must be an Activity or this cast throws.
                Activity sdkActivity = (Activity) SdkAppManager.getInstance().getContext();
                PayTask alipay = new PayTask(sdkActivity);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Logger.printLog(TAG, "msp" + result.toString());

                // what = SDK_PAY_FLAG routes the map to the pay branch of handleMessage, and
                // sendMessage queues it for the handler's thread rather than handling it on this
                // worker.
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        }).start();
    }

}
