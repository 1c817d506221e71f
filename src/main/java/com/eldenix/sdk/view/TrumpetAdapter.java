/*
 * Feeds a ListView with sub-account rows, showing each entry's remark and username. It reads
 * directly from the caller's list, so counts and rows match that list at the moment of each call.
 * Rows are inflated once and then recycled through a ViewHolder kept in the view tag. The layout
 * and view ids are looked up by name through ResourceMan.
 */
package com.eldenix.sdk.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eldenix.sdk.manager.SdkAppManager;
import com.eldenix.sdk.model.Trumpet;
import com.eldenix.sdk.utils.util.ResourceMan;

import java.util.List;

/**
 * 小号列表适配器。持有调用方的列表实例，调用方修改列表后 notifyDataSetChanged() 即可刷新。
 */
public class TrumpetAdapter extends BaseAdapter {

    private Context mContext;
    private List<Trumpet> trumpetList;

    public TrumpetAdapter(Context context, List<Trumpet> trumpetList) {
        this.mContext = context;
        this.trumpetList = trumpetList;
    }

    @Override
    public int getCount() {
        return trumpetList.size();
    }

    @Override
    public Object getItem(int position) {
        return trumpetList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow positions and change when the list is
        // reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflating with a null parent ignores the layout's root layout params; the layout
            // name comes from SdkAppManager.getResName.
            convertView = LayoutInflater.from(mContext).inflate(ResourceMan.getLayoutId(mContext,
                    SdkAppManager.getInstance().getResName("SDK_ITEM_TRUMPET_LIST")), null);
            holder = new ViewHolder();
            holder.tv_trumpet_name = (TextView) convertView.findViewById(ResourceMan.getResourceId(mContext, "tv_trumpet_name"));
            holder.tv_trumpet_account = (TextView) convertView.findViewById(ResourceMan.getResourceId(mContext, "tv_trumpet_account"));
            // Keeping the holder in the tag lets recycled rows skip findViewById; any recycled
            // convertView must come from this adapter for the cast below to hold.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Trumpet trumpet = trumpetList.get(position);
        // 昵称 + 小号账号
        holder.tv_trumpet_name.setText(trumpet.getRemark());
        holder.tv_trumpet_account.setText(trumpet.getUsername());
        return convertView;
    }

    /**
     * Static, so holders do not keep a reference to the adapter.
     */
    private static class ViewHolder {
        TextView tv_trumpet_name;
        TextView tv_trumpet_account;
    }
}
