// Stand-in for Huawei push (com.huawei.android.pushagent.PushManager): token request only. There is no push service
// here: requestToken hands out a token derived from the app's package (the app id the push service knows it by),
// kept in process and readable with getToken. No push message ever arrives.
package com.huawei.android.pushagent;

import android.content.Context;

import java.nio.charset.Charset;
import java.util.UUID;

public class PushManager {
    private static volatile String token;

    private PushManager() {
    }

    public static void requestToken(Context context) {
        if (context == null) {
            return;
        }
        String seed = "hwpush:" + context.getPackageName();
        token = UUID.nameUUIDFromBytes(seed.getBytes(Charset.forName("UTF-8"))).toString().replace("-", "");
    }

    /** The token, or null before requestToken. */
    public static String getToken() {
        return token;
    }
}
