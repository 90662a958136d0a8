package com.jalrovik.sdk.sample.observer;

import android.log.L;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import retrofit2.HttpException;

/**
 * 网络请求的观察者基类：把 Http 错误（带错误内容）与其它异常分开交给子类。
 */
public abstract class BaseObserver<T> implements Observer<T> {

    protected final String methodName;
    private Disposable disposable;

    public BaseObserver(String methodName) {
        this.methodName = methodName;
    }

    @Override
    public void onSubscribe(Disposable d) {
        disposable = d;
    }

    @Override
    public void onNext(T t) {
        onNext(t, false);
    }

    @Override
    public void onError(Throwable e) {
        if (e instanceof HttpException) {
            HttpException httpException = (HttpException) e;
            String errorBody = null;
            try {
                if (httpException.response() != null && httpException.response().errorBody() != null) {
                    errorBody = httpException.response().errorBody().string();
                }
            } catch (Exception ex) {
                L.e("BaseObserver", methodName + " read error body: " + ex.getMessage());
            }
            onHttpError(httpException, errorBody, false);
        } else {
            onException(e);
        }
    }

    @Override
    public void onComplete() {
    }

    /**
     * 取消本次请求
     */
    public void dispose() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    public abstract void onException(Throwable throwable);

    public abstract void onHttpError(HttpException httpException, String errorBody, boolean hidden);

    public abstract void onNext(T data, boolean hidden);
}
