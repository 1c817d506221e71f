/*
 * Holds the settings for one request: the target URL, a Context, the parameter map, whether to
 * show a loading dialog, and the dialog text. Only the constructors and setters change these
 * fields. isShowDialog starts true unless the boolean constructor passes false. loadingMsg stays
 * null unless the message constructor or setLoadingMsg sets it.
 */
package com.eldenix.sdk.model;

import android.content.Context;

import com.eldenix.sdk.utils.util.ResourceMan;

import java.util.HashMap;

public class RequestModel {
    private String requestUrl;
    private Context mContext;
    private HashMap<String, Object> params;
    private boolean isShowDialog = true;
    private String loadingMsg;

    public RequestModel(String url, Context context, HashMap<String, Object> params) {
        requestUrl = url;
        mContext = context;
        this.params = params;
    }

    public RequestModel(String url, Context context, HashMap<String, Object> params, String message) {
        requestUrl = url;
        mContext = context;
        this.params = params;
        isShowDialog = true;
        // message is the name of a string resource, not the text itself. ResourceMan.getStringId
        // turns it into an id, and the text is then read from the context's resources, so context
        // must be non-null here.
        loadingMsg = context.getResources().getText(
                ResourceMan.getStringId(context, message)).toString();
    }

    public RequestModel(String url, Context context, HashMap<String, Object> params, boolean isShowDialog) {
        requestUrl = url;
        mContext = context;
        this.params = params;
        this.isShowDialog = isShowDialog;
    }

    public Context getContext() {
        return mContext;
    }

    public void setContext(Context mContext) {
        this.mContext = mContext;
    }

    public boolean isShowDialog() {
        return isShowDialog;
    }

    public void setShowDialog(boolean isShowDialog) {
        this.isShowDialog = isShowDialog;
    }

    public HashMap<String, Object> getParams() {
        return params;
    }

    public void setParams(HashMap<String, Object> params) {
        this.params = params;
    }

    public String getRequestUrl() {
        return requestUrl;
    }

    public void setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
    }

    public String getLoadingMsg() {
        return loadingMsg;
    }

    public void setLoadingMsg(String loadingMsg) {
        this.loadingMsg = loadingMsg;
    }
}
