/*
 * Builds the top-up screen. It shows the product and price from the PayInfo the activity was
 * launched with, asks PayManager for the payment types, vouchers and sale factor for that amount,
 * and lists the types so one can be picked. payInfo, paymentTypeList, voucherList, currentPayIndex
 * and currentVoucherId are the state that the server reply, the list and voucher clicks and the
 * pay button all share. initPayInfo must run before requestSetPayment, because the request reads
 * the amount from payInfo. Paying creates an order for the chosen type, asking for a trade
 * password first for diamond, then hands the reply to a web view or Alipay, or reports success,
 * and closes the activity.
 */
package com.eldenix.sdk.fragment;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldenix.sdk.callback.CallbackManager;
import com.eldenix.sdk.callback.CallbackType;
import com.eldenix.sdk.callback.StatusCode;
import com.eldenix.sdk.manager.PayManager;
import com.eldenix.sdk.manager.SdkAppManager;
import com.eldenix.sdk.manager.SdkCallback;
import com.eldenix.sdk.manager.UrlManager;
import com.eldenix.sdk.model.PayInfo;
import com.eldenix.sdk.model.PaymentType;
import com.eldenix.sdk.model.Voucher;
import com.eldenix.sdk.utils.util.CommonUtils;
import com.eldenix.sdk.utils.util.Logger;
import com.eldenix.sdk.utils.util.ResourceMan;
import com.eldenix.sdk.view.PaymentAdapter;
import com.eldenix.sdk.view.TraderPwdDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 充值中心
public class PayFragment extends BaseFragment {
    public static final String TAG = PayFragment.class.getSimpleName();
    private RelativeLayout rl_voucher;
    private TextView tv_back;
    private TextView tv_title;
    private TextView tv_item_name;
    private TextView tv_vouchers;
    private TextView tv_discount_price;
    private TextView tv_price;
    private ListView lv_pay;
    private Button btn_pay;
    /**
     * Filled from the server's "paytype" array in reply order, so its entries line up with the
     * rows of lv_pay and currentPayIndex indexes both.
     */
    private List<PaymentType> paymentTypeList = new ArrayList<>();
    /**
     * Filled from the "coupon" array and handed to VoucherFragment when tv_vouchers is clicked.
     */
    private List<Voucher> voucherList = new ArrayList<>();
    private PayInfo payInfo;
    /**
     * Row of the chosen payment type. It starts at the first row and changes only through
     * onItemClickListener.
     */
    private int currentPayIndex = 0;
    /**
     * Id of the voucher picked through updateVoucherSelect, passed unchanged to createPayOrder.
     */
    private String currentVoucherId = "";
    @Override
    public void initView() {
        Logger.i(TAG, "initView");

        rl_voucher = (RelativeLayout) mContentView
                .findViewById(ResourceMan.getResourceId(getActivity(), "rl_voucher"));
        tv_back = (TextView) mContentView.findViewById(ResourceMan.getResourceId(getActivity(), "tv_back"));
        tv_title = (TextView) mContentView.findViewById(ResourceMan.getResourceId(getActivity(), "tv_title"));
        tv_item_name = (TextView) mContentView.findViewById(ResourceMan.getResourceId(getActivity(), "tv_item_name"));
        tv_vouchers = (TextView) mContentView.findViewById(ResourceMan.getResourceId(getActivity(), "tv_vouchers"));
        tv_discount_price = (TextView) mContentView.findViewById(ResourceMan.getResourceId(getActivity(),
                "tv_discount_price"));
        tv_price = (TextView) mContentView.findViewById(ResourceMan.getResourceId(getActivity(), "tv_price"));
        lv_pay = (ListView) mContentView.findViewById(ResourceMan.getResourceId(getActivity(), "lv_pay"));
        btn_pay = (Button) mContentView.findViewById(ResourceMan.getResourceId(getActivity(), "btn_pay"));
        // The voucher row stays hidden until a server reply lists at least one voucher.
        rl_voucher.setVisibility(View.GONE);
        tv_back.setVisibility(View.VISIBLE);

        tv_title.setText("充值中心");

        tv_back.setOnClickListener(this);
        tv_vouchers.setOnClickListener(this);
        lv_pay.setOnItemClickListener(onItemClickListener);
        btn_pay.setOnClickListener(this);

        // Must come before requestSetPayment, which reads the amount from payInfo.
        initPayInfo();

        requestSetPayment();
    }

    /**
     * Loads the payment types, vouchers and sale factor for the current amount. On failure, or a
     * reply that can't be read, the whole activity is closed unless the user has already left it.
     */
    public void requestSetPayment() {
        PayManager.getInstance().getPayTypeRequest(getActivity(), payInfo.getMoney(), new SdkCallback() {
            @Override
            public void onFailure() {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }

            @Override
            public void onFinished(String msg) {
                if (getActivity() == null) {
                    return; // the user has left the screen
                }
                try {
                    JSONObject json = new JSONObject(msg);
                    // optDouble gives NaN when "sale" is missing, and NaN < 1 is false, so in that
                    // case no sale price is shown.
                    double sale = json.optDouble("sale");
                    // Both lists are cleared before they are refilled, so a repeated request does
                    // not add duplicate rows.
                    paymentTypeList.clear();
                    JSONArray paytype = json.optJSONArray("paytype");
                    // A missing "paytype" or "coupon" array (none for this user) lists nothing.
                    for (int i = 0; paytype != null && i < paytype.length(); i++) {
                        JSONObject job = paytype.getJSONObject(i);
                        PaymentType paymentType = new PaymentType();
                        paymentType.setType(job.optString("type"));
                        paymentType.setName(job.optString("name"));
                        paymentType.setPayTrade(job.optString("paytrade"));
                        paymentType.setReferer(job.optString("referer"));
                        paymentTypeList.add(paymentType);
                    }
                    voucherList.clear();
                    JSONArray coupon = json.optJSONArray("coupon");
                    for (int i = 0; coupon != null && i < coupon.length(); i++) {
                        JSONObject job = coupon.getJSONObject(i);
                        Voucher voucher = new Voucher();
                        voucher.setId(job.optString("id"));
                        voucher.setName(job.optString("name"));
                        voucher.setMoney(job.optInt("money"));
                        voucher.setRemark(job.optString("remark"));
                        voucher.setEndTime(job.optString("endtime"));
                        voucher.setGameId(job.optString("gameid"));
                        // A voucher counts as active only when status is exactly 1, and a missing
                        // status reads as 0.
                        voucher.setStatus(job.optInt("status") == 1);
                        voucherList.add(voucher);
                    }
                    // Only the sale factor is applied here. A voucher chosen later reprices the
                    // order through updateVoucherSelect.
                    updatePrice(sale);
                    initPayment();
                    if (voucherList.size() > 0)
                        rl_voucher.setVisibility(View.VISIBLE);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that is not valid JSON is handled like a failed request and closes
                    // the activity.
                    onFailure();
                }
            }
        });
    }

    private void initPayInfo() {
        // Reads the order passed in the launching Intent under "payInfo". Every later step,
        // including the price request, depends on it.
        payInfo = (PayInfo) getActivity().getIntent().getSerializableExtra("payInfo");
        String productName;
        // A count above 1 is appended, so goods named Gem with count 3 show as Gem*3.
        if (payInfo.getCount() > 1)
            productName = payInfo.getGoodsName() + "*" + payInfo.getCount();
        else
            productName = payInfo.getGoodsName();
        tv_item_name.setText(productName);
        tv_price.setText(payInfo.getMoney() + "元");
    }

    private void updatePrice(double sale) {
        // With no voucher, only a sale factor below 1 changes the shown price.
        updatePrice(sale, 0);
    }

    private void updatePrice(int voucher) {
        // Sale is fixed at 1.0 so that the voucher branch is the one taken.
        updatePrice(1.0, voucher);
    }

    /**
     * Sale takes priority: a voucher is applied only when sale is at least 1. For example, 100
     * with a voucher of 20 shows 80元. When neither applies, the price is left unchanged and is not
     * struck through. The price shown is rounded to the cent.
     */
    private void updatePrice(double sale, int voucher) {
        String priceStr = "";
        // For example, an amount of 100 with sale 0.85 gives 100 × 0.85 × 100, which rounds to
        // 8500, and 8500 / 100.0 is shown as 85.0元.
        if (sale < 1)
            priceStr = Math.round(payInfo.getMoney() * sale * 100) / 100.0 + "元";
        else if (voucher != 0)
            priceStr = Math.round((payInfo.getMoney() - voucher) * 100) / 100.0 + "元";
        if (!TextUtils.isEmpty(priceStr)) {
            tv_discount_price.setVisibility(View.VISIBLE);
            tv_discount_price.setText(priceStr);
            // The strike-through flag is added to the paint's other flags.
            tv_price.getPaint().setFlags(tv_price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }
    }

    private void initPayment() {
        // A new adapter is set on each reply, so the list height is recomputed right after.
        lv_pay.setAdapter(new PaymentAdapter(getContext(), paymentTypeList));
        updateListViewHeight();
    }

    private void updateListViewHeight() {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = lv_pay.getAdapter();
        int totalHeight = 0;
        int len = listAdapter.getCount();
        // listAdapter.getCount()返回数据项的数目
        for (int i = 0; i < len; i++) {
            // 计算子项View的宽高
            View listItem = listAdapter.getView(i, null, lv_pay);

            // Rows built without layout params get wrap-content ones before they are measured.
            if (listItem.getLayoutParams() == null) {
                listItem.setLayoutParams(new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
            }

            // measure(0, 0) passes unspecified specs for both width and height, so each row
            // reports its natural height.
            listItem.measure(0, 0); // 统计所有子项的总高度
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = lv_pay.getLayoutParams();

        // The height is the rows plus the dividers between them plus a fixed 42 pixels. For
        // example, three rows of 50 pixels with a 1 pixel divider give 150 + 2 + 42 = 194, which
        // sizes the list to fit every row.
        params.height = totalHeight
                + (lv_pay.getDividerHeight() * (listAdapter.getCount() - 1))
                + 42;
        lv_pay.setLayoutParams(params);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == tv_back.getId()) {
            // Leaving the screen reports cancellation as PAY_FAIL through the pay callback
            // before the activity closes.
            CallbackManager.getInstance().getCallback(CallbackType.PAY).onFailure(StatusCode.PAY_FAIL,
                    "支付取消");
            getActivity().finish();
        } else if (v.getId() == btn_pay.getId()) {
            pay();
        } else if (v.getId() == tv_vouchers.getId()) {
            // goFragmentView returns null when this type is already on top, and the updateVoucher
            // call would then fail.
            VoucherFragment voucherFragment = (VoucherFragment) SdkFragmentManager.getInstance().goFragmentView(this,
                    SdkFragmentManager.VOUCHER);
            voucherFragment.updateVoucher(voucherList);
        }
    }

    public void updateVoucherSelect(Voucher voucher) {
        // Keeps the id for the next order and shows the voucher's name. It then reprices with only
        // the voucher amount, so any sale price shown earlier is replaced.
        currentVoucherId = voucher.getId();
        tv_vouchers.setText(voucher.getName());
        updatePrice(voucher.getMoney());
    }

    private void pay() {
        // The server may list no payment types for this order.
        if (paymentTypeList.isEmpty()) {
            CommonUtils.showToast(getActivity(), "暂无可用的充值方式");
            return;
        }
        // The type under currentPayIndex, which is the last row tapped or else the first row.
        final PaymentType paymentType = paymentTypeList.get(currentPayIndex);
        if (paymentType.getType().equals("diamond")) { //钻石支付,弹出交易密码框
            TraderPwdDialog dialog = new TraderPwdDialog(getActivity(), new TraderPwdDialog.Callback() {
                @Override
                public void onConfirm(String traderPwd) {
                    // An empty password, or one longer than 32 characters, is rejected with a
                    // toast and no order is made. A valid one is stored on payInfo before the
                    // order is created.
                    if (TextUtils.isEmpty(traderPwd)) {
                        CommonUtils.showToast(getActivity(), "安全码不能为空");
                    } else {
                        if (traderPwd.length() > 32) {
                            CommonUtils.showToast(getActivity(), "安全码不能超过32位");
                        } else {
                            payInfo.setPayPwd(traderPwd);
                            createPayOrder(paymentType);
                        }
                    }
                }

                // Cancelling the dialog creates no order.
                @Override
                public void onCancel() {

                }
            });
            dialog.show();
        } else {
            // Every other type creates the order straight away without a password.
            createPayOrder(paymentType);
        }
    }

    private void createPayOrder(final PaymentType paymentType) {
        // On success, msg is the server's reply for the order and is routed by the payment type
        // and its pay trade mode.
        PayManager.getInstance().createPayOrder(getActivity(), paymentType, currentVoucherId, payInfo, new SdkCallback() {
            @Override
            public void onFinished(String msg) {
                switch (paymentType.getType()) {
                    case "wechat":
                        // For WeChat in h5 mode, msg is opened in a web view, with isForPay set
                        // and the type's referer passed in the bundle.
                        if (paymentType.getPayTrade().equals("h5")) {
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("isForPay", true);
                            bundle.putString("referer", paymentType.getReferer());
                            UrlManager.getInstance().startWebView(SdkAppManager.getInstance().getContext(), msg, "微信支付", bundle);
                        } else if (paymentType.getPayTrade().equals("app")) {
                            CommonUtils.showToast(getActivity(), "不支持该充值方式,请联系客服");
                            // Returns before the finish below, so the screen stays open and the
                            // user can choose another type.
                            return;
                        }
                        break;
                    case "alipay":
                        // For Alipay, app mode hands msg to alipayV2 and h5 mode opens it in a web
                        // view with no extras.
                        if (paymentType.getPayTrade().equals("app")) {
                            PayManager.getInstance().alipayV2(getActivity(), msg);
                        } else if (paymentType.getPayTrade().equals("h5")) {
                            UrlManager.getInstance().startWebView(SdkAppManager.getInstance().getContext(), msg, "支付宝支付", null);
                        }
                        break;
                    case "diamond":
                        // Diamond payment completes on the server, so success is reported
                        // right away through the pay callback.
                        CallbackManager.getInstance().getCallback(CallbackType.PAY).onSuccess(StatusCode.SUCCESS, new Bundle());

                        break;
                }
                // Any other type, or a pay trade value that matches neither branch, still reaches
                // this finish.
                if (getActivity() != null) { // the user may have left the screen
                    getActivity().finish();
                }
            }

            // A failed order leaves the screen open so the user can try again.
            @Override
            public void onFailure() {

            }
        });

    }

    /**
     * Hides the selection marker on the row at currentPayIndex, shows it on the tapped row, and
     * records the new index that pay uses.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            parent.getChildAt(currentPayIndex).findViewById(ResourceMan.getResourceId(getContext(), "iv_select"))
                    .setVisibility(View.GONE);
            view.findViewById(ResourceMan.getResourceId(getContext(), "iv_select")).setVisibility(View.VISIBLE);
            currentPayIndex = position;
        }
    };

}
