/*
 * Base fragment that inflates its content view only once, using the layout id ResourceMan returns
 * for the name stored under LAYOUT_NAME in the arguments. onCreateView calls initView only on that
 * first inflation and calls initViewData on every call. Subclasses therefore put one-time view
 * wiring in initView and per-entry data loading in initViewData.
 */
package com.eldenix.sdk.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.eldenix.sdk.utils.util.ResourceMan;

public class BaseFragment extends Fragment implements View.OnClickListener {

    public static final String LAYOUT_NAME = "LAYOUT_NAME";

    protected View mContentView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // mContentView outlives a destroyed view, so a returning fragment reuses the same view
        // tree and skips initView. The arguments must hold LAYOUT_NAME before the first call.
        if (mContentView == null) {

            mContentView = inflater.inflate(ResourceMan.getLayoutId(getActivity(),getArguments().getString(LAYOUT_NAME)), container, false);

            initView();//只初始化view
        }

        initViewData();//初始化fragment需要的数据(重复进入)
        return mContentView;
    }



    public void initView() {

    }

    public void initViewData() {

    }

    @Override
    public void onClick(View v) {



    }
}
