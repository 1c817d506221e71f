/*
 * Extends PayResult by pulling the result_code value out of the result string, optionally
 * stripping wrapping quotes or braces.
 */
package com.eldenix.sdk.alipay;

import android.text.TextUtils;

import java.util.Map;

/**
 * 支付宝授权返回结果；result 为 "&" 分隔的 key=value 串，其中 result_code 为授权结果码
 */
public class AuthResult extends PayResult {

    private String resultCode;

    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        super(rawResult);
        if (TextUtils.isEmpty(getResult())) {
            return;
        }
        // A later result_code pair overrides an earlier one; with no such pair, or an empty
        // result, resultCode stays null.
        for (String pair : getResult().split("&")) {
            if (pair.startsWith("result_code=")) {
                String value = pair.substring("result_code=".length());
                resultCode = removeBrackets ? removeBrackets(value) : value;
            }
        }
    }

    // 去掉值两端的引号或花括号，如 "\"200\"" -> "200"
    private String removeBrackets(String value) {
        String str = value;
        // Strips one outer pair per pass while both ends qualify, so {"200"} becomes "200" and
        // then 200; the two ends need not be the same kind.
        while (str.length() >= 2 && (str.startsWith("\"") || str.startsWith("{"))
                && (str.endsWith("\"") || str.endsWith("}"))) {
            str = str.substring(1, str.length() - 1);
        }
        return str;
    }

    public String getResultCode() {
        return resultCode;
    }
}
