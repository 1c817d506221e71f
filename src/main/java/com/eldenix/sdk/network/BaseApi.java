/*
 * Base for API classes that send requests through NetworkUtils, passing themselves as the string
 * response callback. A response body goes from onSuccess to the subclass's onDealSuccess, and a
 * transport failure goes to the error callback's onNetworkError. Subclasses send requests with the
 * protected get and post helpers.
 */
package com.eldenix.sdk.network;

import android.content.Context;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络请求基类
 */

public abstract class BaseApi implements NetworkCallback<String> {

    /** 请求返回成功的标识 */
    private static final int SUCCESS = 1;

    /**
     * Comes from the constructor and is shared with subclasses; onFailure calls it, so it must not
     * be null once a request is sent.
     */
    protected NetworkErrorCallback mErrorCallBack;

    private Context mContext;


    /**
     * @param context App context
     * @param errorCallBack 错误回调
     */
    public BaseApi(Context context, NetworkErrorCallback errorCallBack) {
        mContext = context;
        mErrorCallBack = errorCallBack;
    }

    @Override
    public void onFailure() {
        mErrorCallBack.onNetworkError();
    }

    @Override
    public void onSuccess(String response) {
        // The status is always SUCCESS (1): it only marks that a body arrived, not what the server
        // decided.
        onDealSuccess(SUCCESS, response);
    }

    public abstract void onDealSuccess(int status, String result);

    private String getMessage(String result) {
        String message = "";
        try {
            message = new JSONObject(result).optString("msg");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return message;
    }

    protected void get(String url) {
        // With no params map, null is passed on to NetworkUtils.
        NetworkUtils.getInstance(mContext).get(url, null, this);
    }

    protected void get(String url, Map<String, Object> params) {
        NetworkUtils.getInstance(mContext).get(url, params, this);
    }

    protected void post(String url) {
        NetworkUtils.getInstance(mContext).post(url, null, this);
    }

    protected void post(String url, Map<String, Object> params) {
        NetworkUtils.getInstance(mContext).post(url, params, this);
    }

    /**
     * optInt gives 0 when "result" is missing or not numeric, so -1 comes back only when data is
     * not a JSON object: {"result":1} gives 1, {} gives 0, plain text gives -1.
     */
    protected int getServerResponseCode(String data){
        int code = -1;
        try {
            code = new JSONObject(data).optInt("result");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return code;
    }

}
