/*
 * Adapts OkHttp's Callback to a two-method success and error interface. onResponse reads the whole
 * body, parses it with Gson into BaseHttpResult and then picks onSuccess or onError, while
 * onFailure goes straight to onError. Every outcome is posted through the shared main-thread
 * Handler, so subclasses never run on OkHttp's thread.
 */
package com.dortano.multicriteriasdk.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * SDK 服务端请求的回调：把应答解析为 {@link BaseHttpResult}，code 为 10000 时 onSuccess，否则 onError(code, msg)；
 * 网络失败、HTTP 错误或无法解析时 onError(-1 或 HTTP 状态码, 原因)。回调在主线程执行。
 */
public abstract class BaseCallBack implements Callback {

    /**
     * One static Handler serves every instance, bound to the main Looper.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public abstract void onSuccess(BaseHttpResult result);

    public abstract void onError(int errorCode, String errorMsg);

    @Override
    public void onFailure(Call call, IOException e) {
        postError(-1, e.getMessage());
    }

    @Override
    public void onResponse(Call call, Response response) {
        try {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                postError(response.code(), response.message());
                return;
            }
            // Gson returns null for an empty body, which the next branch turns into (-1, "empty
            // response"); malformed JSON throws and lands in the catch with code -1.
            final BaseHttpResult result = new Gson().fromJson(body.string(), BaseHttpResult.class);
            if (result == null) {
                postError(-1, "empty response");
            } else if (result.isSuccess()) {
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        onSuccess(result);
                    }
                });
            } else {
                postError(result.getCode(), result.getMsg());
            }
        } catch (Exception e) {
            postError(-1, e.toString());
        } finally {
            // finally closes the response on every path, including the early return.
            response.close();
        }
    }

    private void postError(final int code, final String msg) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                onError(code, msg);
            }
        });
    }
}
