/*
 * Feeds a list of Voucher items to an Android list view, one row per voucher, each row holding a
 * VoucherView and a pay button. The adapter reads the list given to its constructor directly, so
 * that list must not be null. Tapping a row's button hands that row's position back through
 * Callback.goPay.
 */
package com.eldenix.sdk.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.eldenix.sdk.manager.SdkAppManager;
import com.eldenix.sdk.model.Voucher;
import com.eldenix.sdk.utils.util.ResourceMan;

import java.util.List;

/**
 * 代金券列表适配器
 */

public class VoucherAdapter extends BaseAdapter {

    private Context mContext;
    private List<Voucher> voucherList;
    private Callback callback;

    public VoucherAdapter(Context mContext, List<Voucher> voucherList, Callback callback) {
        this.mContext = mContext;
        this.voucherList = voucherList;
        this.callback = callback;
    }

    /**
     * goPay receives the row position, which equals the index into voucherList because getItemId
     * returns the position unchanged.
     */
    public interface Callback {
        void goPay(int index);
    }

    @Override
    public int getCount() {
        return voucherList.size();
    }

    @Override
    public Object getItem(int position) {
        return voucherList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        int layoutId = ResourceMan.getLayoutId(mContext, SdkAppManager.getInstance().getResName("SDK_ITEM_VOUCHER_LIST"));
        // A new row is inflated on every call and convertView is ignored, so each row gets its own
        // listener holding its own final position.
        View root = LayoutInflater.from(mContext).inflate(layoutId, null);
        ViewHolder holder = new ViewHolder();
        holder.voucher = (VoucherView) root.findViewById(ResourceMan.getResourceId(mContext, "voucher"));
        holder.go_pay = (Button) root.findViewById(ResourceMan.getResourceId(mContext, "go_pay"));
        holder.voucher.updateVoucher(voucherList.get(position));
        holder.go_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.goPay(position);
            }
        });
        return root;
    }

    private class ViewHolder {
        VoucherView voucher;
        Button go_pay;
    }
}
