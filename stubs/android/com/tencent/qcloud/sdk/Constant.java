// Stand-in for the Tencent IM demo module (com.tencent.qcloud.sdk): the IM app id, set once by the application.
package com.tencent.qcloud.sdk;

public class Constant {
    public static int SDK_APPID = 0;

    public static void init(int appId) {
        SDK_APPID = appId;
    }
}
