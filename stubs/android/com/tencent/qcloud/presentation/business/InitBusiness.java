// Stand-in for the Tencent IM demo module (com.tencent.qcloud.presentation.business): starts the IM client with
// the app id from Constant.
package com.tencent.qcloud.presentation.business;

import android.content.Context;

import com.tencent.imsdk.TIMManager;
import com.tencent.qcloud.sdk.Constant;

public class InitBusiness {
    /** Log level used when none is given. */
    public static final int DEFAULT_LOG_LEVEL = 3;

    private InitBusiness() {
    }

    public static void start(Context context) {
        start(context, DEFAULT_LOG_LEVEL);
    }

    public static void start(Context context, int logLevel) {
        TIMManager.getInstance().init(context, Constant.SDK_APPID, logLevel);
    }
}
