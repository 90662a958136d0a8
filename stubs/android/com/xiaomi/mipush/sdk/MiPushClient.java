// Stand-in for Xiaomi push (com.xiaomi.mipush.sdk.MiPushClient): registration only. There is no push service here:
// registerPush hands out a registration id derived from the app id and key passed in (the same inputs give the
// same id), kept in process and readable with getRegId. No push message ever arrives, so no notification is shown.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.text.TextUtils;

import java.nio.charset.Charset;
import java.util.UUID;

public class MiPushClient {
    private static volatile String regId;
    private static volatile String appId;

    private MiPushClient() {
    }

    public static void registerPush(Context context, String appId, String appKey) {
        if (context == null || TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            return;
        }
        MiPushClient.appId = appId;
        String seed = "mipush:" + appId + ":" + appKey + ":" + context.getPackageName();
        regId = UUID.nameUUIDFromBytes(seed.getBytes(Charset.forName("UTF-8"))).toString().replace("-", "");
    }

    /** The registration id, or null before a successful registerPush. */
    public static String getRegId(Context context) {
        return regId;
    }

    public static String getAppId() {
        return appId;
    }

    public static void unregisterPush(Context context) {
        regId = null;
        appId = null;
    }

    /** Removes the notifications this push client has shown; it shows none here, so there is nothing to remove. */
    public static void clearNotification(Context context) {
    }
}
