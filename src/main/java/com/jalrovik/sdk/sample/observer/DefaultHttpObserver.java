/*
 * Default observer for HTTP calls whose three callbacks only hand a message tagged
 * DefaultHttpObserver to L. Exceptions and HTTP errors pass their message text to L.e, and data is
 * converted to JSON by JsonUtil for L.i. The hidden flag and the error body are ignored.
 */
package com.jalrovik.sdk.sample.observer;

import android.log.L;

import com.valvirex.util.JsonUtil;

import retrofit2.HttpException;

public class DefaultHttpObserver<T> extends BaseObserver<T> {

    public DefaultHttpObserver(String methodName) {
        super(methodName);
    }

    @Override
    public void onException(Throwable throwable) {
        L.e("DefaultHttpObserver", "onException:" + throwable.getMessage());
    }

    @Override
    public void onHttpError(HttpException httpException, String errorBody, boolean hidden) {
        L.e("DefaultHttpObserver", "onHttpError:" + httpException.getMessage());
    }

    @Override
    public void onNext(T data, boolean hidden) {
        L.i("DefaultHttpObserver", "onNext:" + JsonUtil.toJson(data));
    }

}
