/*
 * Switches between the SDK's screens inside one activity container and keeps its own back stack of
 * them. Each type constant maps to a resource key that SdkAppManager resolves into a layout name,
 * and that name is both the fragment's LAYOUT_NAME argument and its tag. goFragmentView reuses a
 * fragment found under that tag or builds a new one, then showFragment detaches the current
 * fragment, adds the new one to the container and pushes it. goBack pops the stack and reattaches
 * the previous screen, or finishes the activity when none is left. The single instance and its
 * stack are shared by every caller, and fragmentSdkStackClear resets the stack.
 */
package com.eldenix.sdk.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.eldenix.sdk.manager.SdkAppManager;
import com.eldenix.sdk.model.SDKStack;
import com.eldenix.sdk.utils.util.Logger;
import com.eldenix.sdk.utils.util.ResourceMan;
import com.eldenix.sdk.utils.util.SDKUtil;

import java.util.HashMap;

public class SdkFragmentManager {
    public static final String TAG = SdkFragmentManager.class.getSimpleName();
    private static SdkFragmentManager instance;
    public static final int ACCOUNT = 1;
    public static final int ACCOUNT_REG = 2;
    public static final int PAY = 3;
    public static final int VOUCHER = 4;
    public static final int TRUMPET = 5;
    public static String FRAGMENT_TYPE = "fragmentType";
    /**
     * Resource name of the container view, resolved to an id on each transaction. setContainLayout
     * changes it for all later calls.
     */
    private static String CONTAIN_LAYOUT = "fl_activity_content";
    /**
     * Fragments shown through showFragment, in display order. The entry returned by getFirst is
     * treated as the one on screen.
     */
    private SDKStack<BaseFragment> fragmentSDKStack = new SDKStack<BaseFragment>();
    public HashMap<Integer, String> fragmentMap;

    /**
     * Looks up the key for a type and asks SdkAppManager for the resource name behind it. The
     * result serves both as the layout name and as the fragment tag.
     */
    private String findFragmentNameByType(int type) {
        String res_name = "";
        if (null != fragmentMap && !fragmentMap.isEmpty()) {
            String key = fragmentMap.get(type);
            res_name = SdkAppManager.getInstance().getResName(key);
            Logger.i("findFragmentNameByType:" + type + " OK,key:" + key + ",resultName:" + res_name);
        } else {
            Logger.e("非法的布局文件,type:" + type);
        }
        return res_name;
    }

    // 首先构建 Fragment Map
    public SdkFragmentManager() {
        if (null == fragmentMap) {
            fragmentMap = new HashMap<Integer, String>();
        }
        fragmentMap.put(ACCOUNT, "LOGIN_FRAGMENT_LAYOUT_NAME");
        fragmentMap.put(ACCOUNT_REG, "REG_FRAGMENT_LAYOUT_NAME");
        fragmentMap.put(PAY, "PAY_FRAGMENT_LAYOUT_NAME");
        fragmentMap.put(VOUCHER, "VOUCHER_FRAGMENT_LAYOUT_NAME");
        fragmentMap.put(TRUMPET, "TRUMPET_FRAGMENT_LAYOUT_NAME");
    }

    /**
     * Built lazily under a class lock. The null check is repeated inside the lock so that two
     * threads cannot both construct an instance.
     */
    public static SdkFragmentManager getInstance() {
        if (null == instance) {
            synchronized (SdkFragmentManager.class) {
                if (null == instance) {
                    instance = new SdkFragmentManager();
                }
            }
        }
        return instance;
    }

    public static String getContainLayout() {
        return CONTAIN_LAYOUT;
    }

    public static void setContainLayout(String containLayout) {
        CONTAIN_LAYOUT = containLayout;
    }

    /**
     * Looks the fragment up by tag in the activity's support FragmentManager. Null means nothing
     * has been added under that tag.
     */
    private Fragment getFragmentByTag(FragmentActivity activity, String tag) {
        FragmentManager frgManager = activity.getSupportFragmentManager();
        FragmentTransaction ft = frgManager.beginTransaction();
        Fragment frg = frgManager.findFragmentByTag(tag);
        ft.commitAllowingStateLoss();

        return frg;
    }

    private BaseFragment newFragment(int type) {
        String layout_name = this.findFragmentNameByType(type);

        Logger.i("newFragment type=" + type + " layout_name=" + layout_name);

        // An empty name stops here with a RuntimeException, so no fragment is built without a
        // layout.
        if (TextUtils.isEmpty(layout_name)) {
            throw new RuntimeException("layout is null!");
        }

        BaseFragment frg = null;

        switch (type) {
            case ACCOUNT:
                frg = new LoginFragment();
                break;
            case ACCOUNT_REG:
                frg = new RegFragment();
                break;
            case PAY:
                frg = new PayFragment();
                break;
            case VOUCHER:
                frg = new VoucherFragment();
                break;
            case TRUMPET:
                frg = new TrumpetFragment();
                break;
        }

        // 通过参数把布局名传给Fragment
        Bundle bundle = new Bundle();
        // showFragment reads this same argument as the tag, so later lookups by tag find the
        // fragment.
        bundle.putString(BaseFragment.LAYOUT_NAME, layout_name);
        frg.setArguments(bundle);

        return frg;
    }


    private BaseFragment createFragment(FragmentActivity activity, int type) {
        Fragment frg = getFragmentByTag(activity, this.findFragmentNameByType(type));
        if (frg == null) {
            frg = newFragment(type);
            // Only a newly built fragment is marked retained so it survives activity recreation. A
            // fragment found by tag is returned as it is.
            frg.setRetainInstance(true);
        }

        return (BaseFragment) frg;
    }

    public void goBack(FragmentActivity activity) {
        BaseFragment frag = null;
        // With login and register on the stack and register in front, register is popped and
        // detached and login is reattached. With one entry, that entry is popped and the activity
        // is finished.
        if (!fragmentSDKStack.empty()) {
            frag = fragmentSDKStack.pop();
        }
        if (frag != null && !fragmentSDKStack.empty()) {
            FragmentManager frgManager = activity.getSupportFragmentManager();
            FragmentTransaction ft = frgManager.beginTransaction();
            ft.detach(frag);

            Fragment frg_attach = fragmentSDKStack.getFirst();

            Fragment frg = frgManager.findFragmentByTag(frg_attach.getTag());
            // 页面被回收了
            if (null == frg) {
                ft.add(ResourceMan.getResourceId(activity, CONTAIN_LAYOUT), frg_attach, frg_attach.getTag());
            }
            ft.attach(frg_attach);
            ft.commitAllowingStateLoss();
        } else {
            // Finishes only a non-null activity that SDKUtil reports as valid.
            if (null != activity && SDKUtil.isValidActivity(activity))
                activity.finish();
        }
    }

    public BaseFragment goFragmentView(Fragment fragment, int fragmentId) {
        return goFragmentView(fragment.getActivity(), fragmentId);
    }

    public BaseFragment goFragmentView(FragmentActivity activity, int fragmentId) {
        BaseFragment frg = createFragment(activity, fragmentId);

        return showFragment(activity, frg);
    }

    public BaseFragment showFragment(FragmentActivity activity, BaseFragment frg) {

        if (frg != null) {
            FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
            BaseFragment frg_attach = fragmentSDKStack.getFirst();
            // Returns null when this fragment is already in front, leaving both the stack and the
            // screen unchanged.
            if (frg_attach != null && frg_attach.equals(frg)) {
                return null;
            }
            if (frg_attach != null) {
                ft.detach(frg_attach);
            }

            frg_attach = frg;

            // The tag comes from the LAYOUT_NAME argument set in newFragment.
            ft.add(ResourceMan.getResourceId(activity, CONTAIN_LAYOUT), frg_attach, frg.getArguments().getString(BaseFragment.LAYOUT_NAME));
            ft.attach(frg_attach);
            ft.commitAllowingStateLoss();
            // Pushed after the commit, so the stack's front is the fragment just shown.
            fragmentSDKStack.push(frg_attach);
            return frg_attach;
        } else {
            return null;
        }


    }

    public void fragmentSdkStackClear() {
        if (null != fragmentSDKStack) {
            // After this, the next goBack finds an empty stack and finishes the activity.
            fragmentSDKStack.clear();
        }
    }


}
