/*
 * Feeds a list of PaymentType entries to an AdapterView, one row per entry, with the list position
 * used as the item id. Each row is inflated from a layout found by name. Its child views are
 * cached in a ViewHolder stored as the row's tag, and the label and icon are chosen by the entry's
 * type string. The list is kept by reference, so changes to it appear after the adapter is told
 * its data changed.
 */
package com.eldenix.sdk.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldenix.sdk.manager.SdkAppManager;
import com.eldenix.sdk.model.PaymentType;
import com.eldenix.sdk.utils.util.ResourceMan;

import java.util.List;

public class PaymentAdapter extends BaseAdapter {
    private Context mContext;
    private List<PaymentType> paymentList;

    public PaymentAdapter(Context context,List<PaymentType> payments){
        this.mContext = context;
        this.paymentList = payments;
    }
    @Override
    public int getCount() {
        return paymentList.size();
    }

    @Override
    public Object getItem(int position) {
        return paymentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        if(convertView == null){
            // Inflating with a null parent means layout params on the row's root are ignored; the
            // lookups below run once per new row, and recycled rows get them back through the tag.
            convertView = LayoutInflater.from(mContext).inflate(ResourceMan.getLayoutId(mContext,SdkAppManager.getInstance().getResName("SDK_ITEM_PAY_LIST")),null);
            viewHolder = new ViewHolder();
            viewHolder.tv_pay_method = convertView.findViewById(ResourceMan.getResourceId(mContext,"tv_pay_method"));
            viewHolder.iv_pay_icon = convertView.findViewById(ResourceMan.getResourceId(mContext,"iv_pay_icon"));
            viewHolder.iv_recommend = convertView.findViewById(ResourceMan.getResourceId(mContext,"iv_recommend"));
            viewHolder.tv_tips = convertView.findViewById(ResourceMan.getResourceId(mContext,"tv_tips"));
            viewHolder.iv_select = convertView.findViewById(ResourceMan.getResourceId(mContext,"iv_select"));
            // The select and recommend marks are switched on only in this inflate branch when
            // position is 0; a recycled row keeps whatever visibility it already had.
            if (position == 0){
                viewHolder.iv_select.setVisibility(View.VISIBLE);
                viewHolder.iv_recommend.setVisibility(View.VISIBLE);
            }
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Matching is exact and case-sensitive: "alipay", "wechat" and "diamond" each set the
        // entry's name and their own drawable, and any other type sets neither, leaving a reused
        // row with its previous text and icon.
        switch (paymentList.get(position).getType()){
            case "alipay":
                viewHolder.tv_pay_method.setText(paymentList.get(position).getName());
                viewHolder.iv_pay_icon.setImageResource(ResourceMan.getDrawableId(mContext,"sdk_pay_alipay_icon_normal_btn"));
                break;
            case "wechat":
                viewHolder.tv_pay_method.setText(paymentList.get(position).getName());
                viewHolder.iv_pay_icon.setImageResource(ResourceMan.getDrawableId(mContext,"sdk_pay_wechat_icon_normal"));
                break;
            case "diamond":
                viewHolder.tv_pay_method.setText(paymentList.get(position).getName());
                viewHolder.iv_pay_icon.setImageResource(ResourceMan.getDrawableId(mContext,"sdk_pay_diamond_icon_normal_btn"));
                break;
        }


        return convertView;
    }

    private class ViewHolder{
        TextView tv_pay_method;
        TextView tv_tips;
        ImageView iv_pay_icon;
        ImageView iv_select;
        ImageView iv_recommend;
    }
}
