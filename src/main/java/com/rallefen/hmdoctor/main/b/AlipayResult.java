/*
 * Splits the raw payment result string at semicolons and extracts the three known fields by key.
 * Missing fields stay null, and all three stay null for an empty input. toString rebuilds the same
 * key={value} form.
 */
package com.rallefen.hmdoctor.main.b;

import android.text.TextUtils;

/**
 * 支付宝支付结果: parses the string PayTask.pay returns, of the form
 * resultStatus={9000};memo={...};result={...}. resultStatus 9000 = paid, 8000 = being confirmed.
 */
public class AlipayResult {

    private String resultStatus;
    private String result;
    private String memo;

    public AlipayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        String[] resultParams = rawResult.split(";");
        for (String resultParam : resultParams) {
            // resultStatus is tested before result because "resultStatus" also starts with
            // "result".
            if (resultParam.startsWith("resultStatus")) {
                resultStatus = getValue(resultParam, "resultStatus");
            } else if (resultParam.startsWith("result")) {
                result = getValue(resultParam, "result");
            } else if (resultParam.startsWith("memo")) {
                memo = getValue(resultParam, "memo");
            }
        }
    }

    /**
     * Returns the text between key={ and the last closing brace. For example, memo={ok} gives ok,
     * and memo={ok with no closing brace gives the rest of the string, ok.
     */
    private String getValue(String content, String key) {
        String prefix = key + "={";
        int start = content.indexOf(prefix);
        if (start < 0) {
            return null;
        }
        start += prefix.length();
        int end = content.lastIndexOf("}");
        if (end < start) {
            return content.substring(start);
        }
        return content.substring(start, end);
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getMemo() {
        return memo;
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
