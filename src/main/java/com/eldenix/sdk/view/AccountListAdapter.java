/*
 * Shows saved accounts as rows, each with a name and a delete area. The adapter keeps its own copy
 * of the list given to the constructor, so removals here leave the caller's list alone. A delete
 * click first reports the position to the Callback, then drops the row and refreshes the view. It
 * reports empty once the last row is gone.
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
import com.eldenix.sdk.model.Account;
import com.eldenix.sdk.utils.util.ResourceMan;

import java.util.ArrayList;
import java.util.List;

public class AccountListAdapter extends BaseAdapter {

    /**
     * Filled from the constructor argument; a null or empty argument leaves it empty, so getCount
     * returns 0.
     */
    private List<Account> accountList = new ArrayList<>();
    private Context mContext;
    private Callback callback;

    public AccountListAdapter(Context context, List<Account> accountList, Callback callback) {
        this.mContext = context;
        this.callback = callback;
        if (accountList != null && accountList.size() > 0) {
            this.accountList.clear();
            this.accountList.addAll(accountList);
        }
    }

    @Override
    public int getCount() {
        return accountList.size();
    }

    @Override
    public Object getItem(int position) {
        return accountList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift after a removal.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated and its views looked up only once; later binds reuse the holder stored
        // in the view's tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).
                    inflate(ResourceMan.getLayoutId(mContext,
                            SdkAppManager.getInstance().getResName("SDK_ITEM_ACCOUNT_LIST")), null);
            holder = new ViewHolder();
            holder.tv_username = (TextView) convertView.findViewById(ResourceMan.getResourceId(mContext, "tv_username"));
            holder.iv_delete = (ImageView) convertView.findViewById(ResourceMan.getResourceId(mContext, "iv_delete"));
            holder.ll_delete = convertView.findViewById(ResourceMan.getResourceId(mContext, "ll_delete"));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String name = accountList.get(position).name;
        holder.tv_username.setText(name);
        // The listener is replaced on every bind, so it holds the position the row was last bound
        // to. For example, deleting row 1 of three sends delete(1) and leaves two rows; the
        // refresh then rebinds the old row 2 as position 1.
        holder.ll_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback gets the position before the row is removed, so the index still
                // matches the caller's own list.
                AccountListAdapter.this.callback.delete(position);
                AccountListAdapter.this.accountList.remove(position);
                notifyDataSetChanged();
                if (AccountListAdapter.this.accountList.isEmpty()) { // 全部删除之后
                    AccountListAdapter.this.callback.empty();
                }
            }
        });
        return convertView;
    }

    private static class ViewHolder {
        TextView tv_username;
        ImageView iv_delete;
        View ll_delete;
    }

    /**
     * delete receives the index of the clicked row; empty runs once no rows are left.
     */
    public interface Callback {
        void delete(int position);

        void empty();
    }
}
