/*
 * Unpacks a server reply object. "status" goes into code and "message" into msg. "data" goes into
 * at most one of data, dataArray or dataStr, chosen by the value's type, and the other two stay
 * null. optInt gives 0 and optString gives "" when a field is missing.
 */
package com.eldenix.sdk.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResultCode {

    public int code;
    public String msg;
    public String dataStr;
    public JSONObject data;
    public JSONArray dataArray;

    public ResultCode(JSONObject object) {
        try {
            code = object.optInt("status");
            msg = object.optString("message");

            String dataText = object.optString("data");
            // A missing "data" makes optString return "", so all three fields stay null. A number
            // such as 5 lands in dataStr as "5".
            if(dataText.isEmpty()) {
                data = null;
            } else {
                // The value's own type decides, so a string that reads like JSON stays a string.
                Object value = object.get("data");
                if (value instanceof JSONObject){
                    data = (JSONObject) value;
                } else if (value instanceof JSONArray){
                    dataArray = (JSONArray) value;
                } else{
                    dataStr = dataText;
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        return "ResultCode{" +
                "code:" + code +
                " , msg:'" + msg +
                " , data:" + data +
                " , dataArray:" + dataArray +
                " , dataStr:" + dataStr +
                '}';
    }
}
