/*
 * A portrait-locked coupon list. updateVoucher must store the list before initView runs, because
 * initVoucher hands voucherList to VoucherAdapter at that point and never rebuilds it. The back
 * button returns to the pay screen through SdkFragmentManager. Tapping pay on a usable coupon
 * opens the PAY screen and passes the coupon to PayFragment.updateVoucherSelect, while an unusable
 * one only shows a toast.
 */
package com.eldenix.sdk.fragment;

import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.eldenix.sdk.model.Voucher;
import com.eldenix.sdk.utils.util.CommonUtils;
import com.eldenix.sdk.utils.util.Logger;
import com.eldenix.sdk.utils.util.ResourceMan;
import com.eldenix.sdk.view.VoucherAdapter;

import java.util.List;

/**
 * desc : 优惠券界面
 *
 * Coupon list screen; the coupon list must be supplied through updateVoucher before initView
 * builds the adapter.
 */

public class VoucherFragment extends BaseFragment {
    public static final String TAG = VoucherFragment.class.getSimpleName();
    private TextView tv_back;
    private TextView tv_title;
    private ListView lv_voucher;
    /**
     * Set only by updateVoucher, and held by reference, so later changes made by the caller to the
     * same list object are what the adapter reads.
     */
    private List<Voucher> voucherList;

    @Override
    public void initView() {
        Logger.i(TAG, "initView");
        tv_back = mContentView.findViewById(ResourceMan.getResourceId(getContext(), "tv_back"));
        tv_title = mContentView.findViewById(ResourceMan.getResourceId(getContext(), "tv_title"));
        lv_voucher = mContentView.findViewById(ResourceMan.getResourceId(getContext(), "lv_voucher"));

        // Forces the host activity into portrait each time this view is built.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        tv_back.setVisibility(View.VISIBLE);
        tv_title.setText("优惠券");
        tv_back.setOnClickListener(this);
        initVoucher();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == tv_back.getId()) {
            SdkFragmentManager.getInstance().goFragmentView(this, SdkFragmentManager.PAY);//返回支付界面
        }
    }

    private void initVoucher() {
        if (lv_voucher != null) {
            lv_voucher.setAdapter(new VoucherAdapter(getContext(), voucherList, new VoucherAdapter.Callback() {
                @Override
                public void goPay(int position) {
                    // The position reported by the adapter callback indexes voucherList directly.
                    Voucher voucher = voucherList.get(position);
                    if (voucher.isStatus()) {
                        // The cast assumes goFragmentView with PAY returns a PayFragment.
                        PayFragment payFragment = (PayFragment) SdkFragmentManager.getInstance().goFragmentView(VoucherFragment.this, SdkFragmentManager.PAY);
                        payFragment.updateVoucherSelect(voucher);
                    } else {
                        CommonUtils.showToast(getActivity(), "优惠券无法使用");
                    }
                }
            }));
        }
    }

    public void updateVoucher(List<Voucher> voucherList) {
        // A null argument is ignored and the previously stored list is kept.
        if (voucherList != null) {
            this.voucherList = voucherList;
        }
    }
}
