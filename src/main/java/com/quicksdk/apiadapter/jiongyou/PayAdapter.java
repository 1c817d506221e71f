/*
 * Turns a QuickSDK pay request into a channel PayInfo and forwards it to SQGamesSdk.sdkGamePay,
 * keeping the order ids so the result can be reported later. The SdkAdapter pay callback then
 * calls paySuccessed or payFailed, which read orderID and orderInfo and pass them to QuickSDK's
 * pay notifier; payCanceled does the same for a cancellation. These fields live on one shared
 * instance, so a second pay call before the first result changes the order that the result is
 * reported against.
 */
package com.quicksdk.apiadapter.jiongyou;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.eldenix.sdk.SQGamesSdk;
import com.eldenix.sdk.model.PayInfo;
import com.quicksdk.QuickSDK;
import com.quicksdk.apiadapter.IPayAdapter;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.ex.ExCollector;
import com.quicksdk.ex.ExNode;
import com.quicksdk.utility.AppConfig;

public class PayAdapter implements IPayAdapter {
    private String tag = ActivityAdapter.tag;
    /**
     * QuickSDK-side order id from the latest pay call; it is null before the first call.
     */
    private String orderID;
    private OrderInfo orderInfo;

    @Override
    public void pay(final Activity activity, final String orderId, String s_channel_order_id, OrderInfo orderInfo, GameRoleInfo gameRoleInfo) {
        Log.d(tag, "pay");
        // With no order info the request ends here, and the fields stored by any earlier order are
        // left unchanged.
        if (orderInfo == null) {
            Log.e(tag, "pay orderInfo is null error, return");
            this.payFailed("没有订单信息");
        } else {
            this.orderID = orderId;
            this.orderInfo = orderInfo;
            // Any exception while building or sending the order, including one from a null
            // gameRoleInfo, is reported to ExCollector under PAY and turned into a pay failure for
            // this order.
            try {
                CheckGameRoleInfo.setGameRoleInfo(gameRoleInfo);
                //创建订单参数PayInfo
                PayInfo payInfo = new PayInfo();
                payInfo.setRoleId(gameRoleInfo.getGameRoleID());
                payInfo.setRoleName(gameRoleInfo.getGameRoleName());
                payInfo.setServerId(gameRoleInfo.getServerID());
                payInfo.setCpOrderId(orderId);
                payInfo.setGoodsName(orderInfo.getGoodsName());
                payInfo.setGoodsDesc(orderInfo.getGoodsDesc());
                payInfo.setCount(orderInfo.getCount());
                // The amount is passed through as QuickSDK's order amount, with no unit
                // conversion.
                payInfo.setMoney(orderInfo.getAmount());
                payInfo.setExtParams(orderInfo.getExtrasParams());
                //调用渠道充值
                SQGamesSdk.getInstance().sdkGamePay(activity, payInfo);
            } catch (Exception ex) {
                ExCollector.reportError(ex, ExNode.PAY);
                this.payFailed(ex);
            }

        }
    }

    @Override
    public void charge(Activity activity, OrderInfo orderInfo, GameRoleInfo gameRoleInfo) {

    }

    @Override
    public String getPayParams() {
        return null;
    }

    public String getGoodsDes() {
        StringBuilder sb = new StringBuilder();
        // A count of 1 is dropped: with name "Gem", count 1 gives "Gem" and count 3 gives "3Gem".
        // An earlier pay call must have set orderInfo.
        sb.append(orderInfo.getCount() == 1 ? "" : orderInfo.getCount())
                .append(orderInfo.getGoodsName());
        return sb.toString();
    }

    public String getOrderId() {
        // Falls back to the game's own order id from orderInfo when no QuickSDK order id was
        // stored.
        if (TextUtils.isEmpty(orderID)) {
            return orderInfo.getCpOrderID();
        } else {
            return orderID;
        }
    }

    public String getCallbackURL() {
        StringBuilder sb = new StringBuilder();
        // Joins the fixed callback host with the channel type and product code from AppConfig,
        // separated by slashes.
        sb.append("http://callback.sdk.quicksdk.net/callback/").append(AppConfig.getInstance().getChannelType())
                .append("/").append(AppConfig.getInstance().getProductCode());

        return sb.toString();
    }

    public void paySuccessed() {
        Log.d(tag, "pay success");
        if (QuickSDK.getInstance().getPayNotifier() != null) {
            // The first argument is the QuickSDK order id and the second is the game's order id,
            // both from the last pay call.
            QuickSDK.getInstance().getPayNotifier().onSuccess(orderID, orderInfo.getCpOrderID(), orderInfo.getExtrasParams());
        }
    }

    public void payFailed(Throwable ex) {
        Log.e(tag, "pay failed");
        SdkAdapter.printThrowableInfo(ex);
        if (QuickSDK.getInstance().getPayNotifier() != null) {
            QuickSDK.getInstance().getPayNotifier().onFailed(orderInfo.getCpOrderID(), ex.getMessage(), "");
        }
    }

    public void payFailed(String errorMsg) {
        Log.e(tag, "pay failed: " + errorMsg);
        if (QuickSDK.getInstance().getPayNotifier() != null) {
            // orderInfo is still null when the very first pay call had no order info
            String cpOrderId = orderInfo == null ? "" : orderInfo.getCpOrderID();
            QuickSDK.getInstance().getPayNotifier().onFailed(cpOrderId, errorMsg == null ? "" : errorMsg, "");
        }
    }

    public void payCanceled() {
        Log.d(tag, "pay canceled");
        if (QuickSDK.getInstance().getPayNotifier() != null) {
            QuickSDK.getInstance().getPayNotifier().onCancel(orderInfo.getCpOrderID());
        }
    }

    public static PayAdapter getInstance() {
        return AdapterHolder.adapter;
    }

    private static class AdapterHolder {
        private static PayAdapter adapter = new PayAdapter();
    }
}
