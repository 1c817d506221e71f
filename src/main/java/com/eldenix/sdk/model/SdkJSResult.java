/*
 * A result whose toString renders code, message and data as JSON under the keys "code", "msg" and
 * "data". A new instance has code 0, which equals RESULT_CODE_FAIL, and message "success".
 */
package com.eldenix.sdk.model;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkJSResult<T> {

    public static final int RESULT_CODE_SUCCESS = 1;
    public static final int RESULT_CODE_FAIL = 0;
    public static final int RESULT_CODE_NO_SUCH_METHOD = -1;
    public static final String RESULT_MSG_NO_SUCH_METHOD = "no such method!";

    public int code;
    public String message;
    public T data;

    public JSONObject resultObj = new JSONObject();

    public SdkJSResult() {
        this.message = "success";
    }

    /**
     * Mutates and returns this instance. For methodName "pay", code becomes -1 and the message
     * becomes "no such method! , methodName:pay".
     */
    public SdkJSResult getNoSuchMethodResult(String methodName) {
        this.code = RESULT_CODE_NO_SUCH_METHOD;
        this.message = RESULT_MSG_NO_SUCH_METHOD + " , methodName:" + methodName;
        return this;
    }

    @Override
    public String toString() {
        try {
            // resultObj is filled in place, so earlier keys stay.
            resultObj.put("code", code);
            resultObj.put("msg", message);
            // put with a null value removes the key, so null data leaves no "data" entry, even one
            // set by an earlier call.
            resultObj.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resultObj.toString();
    }
}
