/*
 * Turns BaseApi's raw string responses into ResultCode objects for one NetworkApi.NetworkCallback.
 * compatibleGet and compatiblePost URL-encode the parameter keys, drop null values, remember the
 * url for logging and hand the map to BaseApi's get or post. onDealSuccess parses the body as a
 * JSON object and reports it through onSuccess, or through onNetworkError when the body is not
 * valid JSON.
 */
package com.eldenix.sdk.network;

import android.content.Context;

import com.eldenix.sdk.model.ResultCode;
import com.eldenix.sdk.utils.util.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通用的网络API
 */
public class NetworkApi extends BaseApi {

    /**
     * The same object that the superclass holds as its error callback, kept here with the type
     * that has onSuccess(ResultCode).
     */
    private NetworkCallback mCallback;
    /**
     * Used only to label the response log; a later request on the same instance overwrites it.
     */
    private String mUrl = "";

    public NetworkApi(Context context, NetworkCallback callback) {
        super(context, callback);
        mCallback = callback;
    }

    public void compatibleGet(String url, HashMap<String, Object> params) {
        Logger.d("==request[GET]==\n" + NetworkUtils.parseMap2URLParams(url, params));
        mUrl = url;
        Map<String, Object> encodedParams = new HashMap<String, Object>(params.size());
        for (Map.Entry<String, Object> pair : params.entrySet()) {
            Object value = pair.getValue();
            if (value == null) continue;

            try {
                // Only the key is URL-encoded; the value is converted with toString, so a key
                // "user name" with value 5 becomes "user+name" and "5".
                encodedParams.put(URLEncoder.encode(pair.getKey(), "UTF-8"), value.toString());
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        super.get(url, encodedParams);
    }

    public void compatiblePost(String url, HashMap<String, Object> params) {
        Logger.d("==request[POST]==\n" + NetworkUtils.parseMap2URLParams(url, params));
        mUrl = url;
        Map<String, Object> encodedParams = new HashMap<String, Object>(params.size());

        for (Map.Entry<String, Object> pair : params.entrySet()) {
            Object value = pair.getValue();
            if (value == null) continue;

            try {
                encodedParams.put(URLEncoder.encode(pair.getKey(), "UTF-8"), value.toString());
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        super.post(url, encodedParams);
    }

    @Override
    public void onDealSuccess(int status, String result) {
        Logger.d("==response==[" + mUrl + "]\n" + result);
        ResultCode item = null;
        try {
            JSONObject json = new JSONObject(result);
            item = new ResultCode(json);
            mCallback.onSuccess(item);
        } catch (JSONException e) {
            e.printStackTrace();
            mCallback.onNetworkError();
        }
    }

    /**
     * Inside NetworkApi the simple name NetworkCallback refers to this nested type, not to the
     * package-level NetworkCallback<T> that BaseApi implements.
     */
    public interface NetworkCallback extends NetworkErrorCallback {
        void onSuccess(ResultCode result);
    }
}
