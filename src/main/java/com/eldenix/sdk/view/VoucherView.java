/*
 * Shows one voucher. It inflates a layout, found by name, into itself, keeps the four text views,
 * and fills them in updateVoucher. An unusable voucher disables both the view and every text, so
 * state-based styles can grey it out.
 */
package com.eldenix.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.eldenix.sdk.manager.SdkAppManager;
import com.eldenix.sdk.model.Voucher;
import com.eldenix.sdk.utils.util.ResourceMan;

/**
 * 单张代金券的展示控件（在代金券列表项布局中使用）
 */
public class VoucherView extends FrameLayout {

    private TextView tv_voucher_money;
    private TextView tv_voucher_name;
    private TextView tv_voucher_remark;
    private TextView tv_voucher_time;

    /**
     * Only the (Context, AttributeSet) constructor exists, so the view can come from XML but not
     * from a one-argument constructor. attachToRoot true adds the inflated views as children of
     * this FrameLayout.
     */
    public VoucherView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(ResourceMan.getLayoutId(context,
                SdkAppManager.getInstance().getResName("SDK_VIEW_VOUCHER")), this, true);
        tv_voucher_money = (TextView) findViewById(ResourceMan.getResourceId(context, "tv_voucher_money"));
        tv_voucher_name = (TextView) findViewById(ResourceMan.getResourceId(context, "tv_voucher_name"));
        tv_voucher_remark = (TextView) findViewById(ResourceMan.getResourceId(context, "tv_voucher_remark"));
        tv_voucher_time = (TextView) findViewById(ResourceMan.getResourceId(context, "tv_voucher_time"));
    }

    public void updateVoucher(Voucher voucher) {
        // The amount is followed by 元, so money 10 shows as "10元".
        tv_voucher_money.setText(voucher.getMoney() + "元");
        tv_voucher_name.setText(voucher.getName());
        tv_voucher_remark.setText(voucher.getRemark());
        tv_voucher_time.setText(voucher.getEndTime());
        // 不可用的券显示为禁用状态（文字一并置灰）
        boolean usable = voucher.isStatus();
        // setEnabled on a FrameLayout does not reach its children, so each TextView is enabled or
        // disabled separately.
        setEnabled(usable);
        tv_voucher_money.setEnabled(usable);
        tv_voucher_name.setEnabled(usable);
        tv_voucher_remark.setEnabled(usable);
        tv_voucher_time.setEnabled(usable);
    }
}
