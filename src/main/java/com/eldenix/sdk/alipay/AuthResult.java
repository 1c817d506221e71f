package com.eldenix.sdk.alipay;

import android.text.TextUtils;

import java.util.Map;

/**
 * 支付宝授权返回结果；result 为 "&" 分隔的 key=value 串
 */
public class AuthResult {

    private String resultStatus;
    private String result;
    private String resultCode;

    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        if (rawResult == null) {
            return;
        }
        for (String key : rawResult.keySet()) {
            if (TextUtils.equals(key, "resultStatus")) {
                resultStatus = rawResult.get(key);
            } else if (TextUtils.equals(key, "result")) {
                result = rawResult.get(key);
            }
        }

        if (!TextUtils.isEmpty(result)) {
            for (String pair : result.split("&")) {
                int index = pair.indexOf('=');
                if (index <= 0) {
                    continue;
                }
                String name = pair.substring(0, index);
                if ("result_code".equals(name)) {
                    String value = pair.substring(index + 1);
                    resultCode = removeBrackets ? removeBrackets(value) : value;
                }
            }
        }
    }

    // 去掉值两端的引号或花括号，如 "\"200\"" -> "200"
    private String removeBrackets(String value) {
        String str = value;
        while (str.length() >= 2 && (str.startsWith("\"") || str.startsWith("{"))
                && (str.endsWith("\"") || str.endsWith("}"))) {
            str = str.substring(1, str.length() - 1);
        }
        return str;
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResultCode() {
        return resultCode;
    }
}
