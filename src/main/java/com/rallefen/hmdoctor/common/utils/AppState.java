/*
 * Holds process-wide runtime state in a lazily created singleton; for now that is only the
 * read-receipt flag, which starts on and has no setter.
 */
package com.rallefen.hmdoctor.common.utils;

import android.content.Context;

/**
 * 应用运行期的全局状态
 */
public class AppState {
    private static AppState instance;

    private Context context;
    /** 已读回执（与IM登录时的设置一致，默认开启） */
    private boolean readReceiptOn = true;

    private AppState(Context context) {
        this.context = context;
    }

    public static synchronized void init(Context context) {
        // Each call replaces the instance, so state held by an earlier instance is lost; the
        // application context is kept when there is one.
        instance = new AppState(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    public static synchronized AppState getInstance() {
        // When called before init, this creates an instance with no context, and a later init
        // replaces it.
        if (instance == null) {
            instance = new AppState(null);
        }
        return instance;
    }

    public boolean isReadReceiptOn() {
        return readReceiptOn;
    }
}
