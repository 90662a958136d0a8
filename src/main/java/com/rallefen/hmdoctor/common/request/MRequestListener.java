/*
 * Adapts the library's request callback to this app's form. Success results go to the abstract
 * onSuccessed, and completion goes to the overridable finished. A failure is logged and shown as a
 * common_onfailure toast, and a missing network shows its own toast. The Context given at
 * construction is used only for those toasts.
 */
package com.rallefen.hmdoctor.common.request;

import android.content.Context;

import com.rallefen.hmdoctor.R;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.otherutils.ToastUtils;

import org.xutils.common.util.LogUtil;

/**
 * 接口请求的回调：onSuccess 转到 onSuccessed，onFinished 转到 finished；
 * 失败和无网络时默认提示 common_onfailure / common_onnonetwork。
 */
public abstract class MRequestListener<T> extends RequestUtils.RequestListener<T> {
    private final Context context;

    public MRequestListener(Context context) {
        this.context = context;
    }

    @Override
    public void onStart() {
    }

    public abstract void onSuccessed(T result);

    public void finished() {
    }

    @Override
    public void onSuccess(T result) {
        onSuccessed(result);
    }

    @Override
    public void onFinished() {
        finished();
    }

    @Override
    public void onFailure(Throwable e) {
        // A null throwable skips the log line but still shows the failure toast.
        if (e != null) {
            LogUtil.e(String.valueOf(e.getMessage()), e);
        }
        ToastUtils.toast(context, R.string.common_onfailure);
    }

    @Override
    public void onNoNetwork() {
        ToastUtils.toast(context, R.string.common_onnonetwork);
    }

    @Override
    public void onLoading(long total, long current, boolean isDownloading) {
    }
}
