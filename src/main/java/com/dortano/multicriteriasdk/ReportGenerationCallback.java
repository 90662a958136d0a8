/*
 * HTTP callback for report generation that only logs: success writes a fixed message, and failure
 * logs the error code and message under ApiClient's tag.
 */
package com.dortano.multicriteriasdk;

import android.util.Log;

import com.dortano.multicriteriasdk.auth.BaseCallBack;
import com.dortano.multicriteriasdk.auth.BaseHttpResult;

final class ReportGenerationCallback extends BaseCallBack {
    @Override public void onSuccess(BaseHttpResult result) {
        Log.d(ApiClient.logTag, "生成报告成功");
    }

    @Override public void onError(int errorCode, String errorMsg) {
        Log.d(ApiClient.logTag, "报告生成失败： errorCode: "+ errorCode + " errorMsg: " + errorMsg);
    }
}
