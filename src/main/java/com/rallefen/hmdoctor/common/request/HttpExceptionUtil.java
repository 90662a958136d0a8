/*
 * Logs a request failure and shows the same failure toast whatever the cause.
 */
package com.rallefen.hmdoctor.common.request;

import android.content.Context;

import com.rallefen.hmdoctor.R;
import com.rallefen.xutils.otherutils.ToastUtils;

import org.xutils.common.util.LogUtil;
import org.xutils.ex.HttpException;

/**
 * 请求出错时的统一提示
 */
public class HttpExceptionUtil {

    public static void showError(Context context, Throwable ex) {
        // For an HttpException the code, message and response body are logged, and other
        // throwables log their message and stack; null logs nothing, but the toast still shows.
        if (ex instanceof HttpException) {
            HttpException httpEx = (HttpException) ex;
            LogUtil.e("http error " + httpEx.getCode() + ": " + httpEx.getMessage() + " " + httpEx.getResult());
        } else if (ex != null) {
            LogUtil.e(String.valueOf(ex.getMessage()), ex);
        }
        ToastUtils.toast(context, R.string.common_onfailure);
    }
}
