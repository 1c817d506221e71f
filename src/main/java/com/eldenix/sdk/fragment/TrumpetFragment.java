/*
 * Shows the logged-in account name and a list of sub-accounts fetched through TrumpetManager,
 * which the user can add to and pick from. Both server responses, the full list and an add result,
 * are parsed as a JSON array of objects with joy_name and remark and appended to trumpetList, the
 * same list instance the adapter displays. The add button opens TrumpetAddDialog, and a confirmed
 * nickname is checked locally before it is sent. Tapping a row passes that Trumpet to
 * TrumpetManager.loginGameSuccess and finishes the host activity. initView must run before any
 * response arrives, because parsing calls notifyDataSetChanged on the adapter it creates.
 */
package com.eldenix.sdk.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.eldenix.sdk.manager.SdkAppManager;
import com.eldenix.sdk.manager.SdkCallback;
import com.eldenix.sdk.manager.TrumpetManager;
import com.eldenix.sdk.model.Trumpet;
import com.eldenix.sdk.model.UserInformation;
import com.eldenix.sdk.utils.util.CommonUtils;
import com.eldenix.sdk.utils.util.Logger;
import com.eldenix.sdk.utils.util.ResourceMan;
import com.eldenix.sdk.view.AboutTrumpetDialog;
import com.eldenix.sdk.view.TrumpetAdapter;
import com.eldenix.sdk.view.TrumpetAddDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * desc : 小号选择 Fragment
 *
 * Fragment that lists the user's sub-accounts from the server, adds new ones, and on a tap
 * logs in with the chosen one and closes the hosting activity.
 */

public class TrumpetFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    public static final String TAG = TrumpetFragment.class.getSimpleName();

    private TextView tv_username;
    private TextView tv_title;
    private Button btn_add;
    private ListView lv_trumpet;
    private ImageView iv_about;

    /**
     * The adapter is built on this exact list and the field is never reassigned, so adding to it
     * and notifying the adapter is what refreshes the ListView.
     */
    private List<Trumpet> trumpetList = new ArrayList<>();
    private TrumpetAdapter adapter;

    @Override
    public void initView() {
        Logger.i(TAG, "initView");
        tv_username = mContentView.findViewById(ResourceMan.getResourceId(getContext(), "tv_username"));
        tv_title = mContentView.findViewById(ResourceMan.getResourceId(getContext(), "tv_title"));
        btn_add = mContentView.findViewById(ResourceMan.getResourceId(getContext(), "btn_add"));
        lv_trumpet = mContentView.findViewById(ResourceMan.getResourceId(getContext(), "lv_trumpet"));
        iv_about = mContentView.findViewById(ResourceMan.getResourceId(getContext(), "iv_about"));

        // Dereferences the current user directly, so a user must already be logged in when this
        // screen is built.
        tv_username.setText(UserInformation.getInstance().getmUser().getLogin_account());
        tv_title.setText("选择小号");
        adapter = new TrumpetAdapter(getContext(), trumpetList);
        lv_trumpet.setAdapter(adapter);
        //注册监听
        lv_trumpet.setOnItemClickListener(this);
        // The fragment itself handles both clicks; onClick tells the add button and the about icon
        // apart by view id.
        btn_add.setOnClickListener(this);
        iv_about.setOnClickListener(this);

        //请求服务端拉取小号列表
        getTrumpet();
    }

    public void getTrumpet() {
        TrumpetManager.getInstance().trumpetRequest(getContext(), new SdkCallback() {
            @Override
            public void onFinished(String response) {
                // Clearing before parsing makes a refetch replace the rows instead of appending a
                // second copy of them.
                trumpetList.clear();
                //解析返回数据——更新小号列表
                updateTrumpetInfo(response);
            }

            @Override
            public void onFailure() {

            }
        });
    }

    public void addTrumpet(String newNickName) {
        // Unlike getTrumpet, nothing is cleared here, so whatever the add response holds is
        // appended after the rows already shown.
        TrumpetManager.getInstance().addTrumpetRequest(getContext(), newNickName, new SdkCallback() {
            @Override
            public void onFinished(String response) {
                //解析返回数据——更新小号列表
                updateTrumpetInfo(response);
            }

            @Override
            public void onFailure() {

            }
        });
    }

    /**
     * 解析小号列表 JSON 数组（joy_name、remark）并追加到列表
     *
     * @param trumpetResult
     */
    private void updateTrumpetInfo(String trumpetResult) {
        // For [{"joy_name":"a","remark":"b"}] one Trumpet("a","b") is added; a missing key becomes
        // "" through optString. If an element is not an object, the rows parsed before it stay in
        // the list and the exception is only printed.
        try {
            JSONArray array = new JSONArray(trumpetResult);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                String joy_name = object.optString("joy_name");
                String remark = object.optString("remark");
                trumpetList.add(new Trumpet(joy_name, remark));
                // Runs once per parsed element, so the list view is refreshed after every added
                // row.
                adapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    @Override
    public void onClick(View view) {
        if (view.getId() == btn_add.getId()) {
            new TrumpetAddDialog(getActivity(), new TrumpetAddDialog.Callback() {
                @Override
                public void onConfirm(String nickName) {
                    // An empty nickname or one over 10 chars only shows a toast and sends nothing.
                    // For example, 11 chars is rejected and 10 is accepted, with length counted in
                    // UTF-16 chars.
                    if (TextUtils.isEmpty(nickName)) {
                        CommonUtils.showToast(getContext(), "昵称不能为空");
                    } else if (nickName.length() > 10) {
                        CommonUtils.showToast(getContext(), "昵称长度不能超过10位");
                    } else {
                        addTrumpet(nickName);
                    }
                }

                @Override
                public void onCancel() {

                }
            }).show();
        } else if (view.getId() == iv_about.getId()) {
            new AboutTrumpetDialog(getActivity()).show();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The ListView position indexes trumpetList directly. The login uses SdkAppManager's
        // context rather than this fragment's context, because the activity is finished right
        // after.
        TrumpetManager.getInstance().loginGameSuccess(SdkAppManager.getInstance().getContext(), trumpetList.get(position));
        getActivity().finish();
    }
}
