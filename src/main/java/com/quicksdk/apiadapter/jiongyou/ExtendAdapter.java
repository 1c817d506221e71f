/*
 * Handles the extension calls QuickSDK routes to the channel; funcType 105 is the only one
 * handled, and every entry point sends it to getVerifiedInfo. That method builds JSON from the
 * adult flag and age held in this singleton, which are set earlier through the two setters, and
 * hands it to an optional callback. It then copies the same values into the logged-in user's info
 * and passes that info to Extend.callPlugin with code 10086.
 */
package com.quicksdk.apiadapter.jiongyou;

import android.app.Activity;
import android.util.Log;

import com.quicksdk.BaseCallBack;
import com.quicksdk.Extend;
import com.quicksdk.apiadapter.IExtendAdapter;

import org.json.JSONException;
import org.json.JSONObject;

public class ExtendAdapter implements IExtendAdapter {
    /**
     * Copied from ActivityAdapter.tag when the singleton is built, so later changes to that tag
     * are not seen here.
     */
    private final String tag = ActivityAdapter.tag;

    /**
     * These stay false and 0 until the setters are called, and those defaults are what
     * getVerifiedInfo then reports.
     */
    private boolean adultChannel;
    private int ageChannel;

    public void setAdultChannel(boolean adult) {
        this.adultChannel = adult;
        Log.d(tag,"adultChannel======="+this.adultChannel);
    }
    public void setAgeChannel(int age) {
        this.ageChannel = age;
        Log.d(tag,"ageChannel======="+this.ageChannel);
    }

    @Override
    public String callFunction(Activity activity, int funcType) {
        Log.d(tag,"callFunction&&&&&&&&&&&&&&&&you use funcType==="+funcType);
        if (funcType == 105){
            getVerifiedInfo(activity,null);
        }
        // Returns the empty string for every funcType; for 105 the call only triggers the side
        // effects of getVerifiedInfo.
        return "";
    }
    @Override
    public boolean isFunctionSupported(int funcType) {
        Log.d(tag,"isSupportedFunc&&&&&&&&&&&&&&&&funcType==="+funcType);
        if(funcType == 105)
            return true;
        return false;
    }

    public static ExtendAdapter getInstance() {
        return AdapterHolder.adapter;
    }
    private static class AdapterHolder {
        private static ExtendAdapter adapter = new ExtendAdapter();
    }

    /**
         * 组装实名信息，回调给调用方，并写入用户信息后通过插件上报
         */
        private void getVerifiedInfo(Activity context, final BaseCallBack cp) {
            // resumeGame is always true. For example, with adultChannel true and ageChannel 20,
            // the JSON carries realName true and age 20, and the user info gets realName "1" and
            // age "20".
            boolean resumeGame = true;
            boolean realName = adultChannel;
            int age = ageChannel;
            JSONObject jo = new JSONObject();
            try {
                jo.put("uid", UserAdapter.getInstance().getUserInfo(context).getUID());
                jo.put("age", age);
                jo.put("realName", realName);
                jo.put("resumeGame", resumeGame);
                jo.put("other", "");
            } catch (JSONException ex) {
            }
            String result = jo.toString();
            Log.d(tag, result);
            // cp is null when the call comes through callFunction or callFunctionWithParams, so
            // only the callback variant receives the JSON.
            if (cp != null) cp.onSuccess(jo);
            UserAdapter.getInstance().getUserInfo(context).setRealName(realName ? "1" : "0");
            UserAdapter.getInstance().getUserInfo(context).setAge(age+"");
            Extend.getInstance().callPlugin(context, 10086, UserAdapter.getInstance().getUserInfo(context));
        }

        @Override
        public void callFunctionWithParams(Activity activity, int funcType, Object... params) {
            Log.d(tag,"callFunctionWithParams&&&&&&&&&&&&&&&&you use funcType==="+funcType);
            if (funcType == 105){
                getVerifiedInfo(activity,null);
            }
        }
        @Override
        public void callFunctionWithParamsCallBack(Activity activity, int funcType, BaseCallBack cp, Object... params) {
            Log.d(tag, "callFunctionWithParamsCallBack&&&&&&&&&&&&&&&&you use funcType===" + funcType);
            if(funcType== 105){
                getVerifiedInfo(activity, cp);
            }
        }

}
