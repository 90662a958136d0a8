// Stand-in for vivo push (com.vivo.push.PushClient): registration only. There is no push service here: after
// initialize, turnOnPush reports state 0 (on the main thread) and getRegId then hands out a registration id derived
// from the app's package (the app id the push service knows it by). No push message ever arrives.
package com.vivo.push;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.Charset;
import java.util.UUID;

public class PushClient {
    /** State: success. */
    public static final int STATE_OK = 0;
    /** State: turnOnPush/turnOffPush before initialize. */
    public static final int STATE_NOT_INITIALIZED = 101;

    private static PushClient instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean initialized;
    private volatile String regId;

    private PushClient(Context context) {
        this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
    }

    public static synchronized PushClient getInstance(Context context) {
        if (instance == null) {
            instance = new PushClient(context);
        }
        return instance;
    }

    public void initialize() {
        initialized = true;
    }

    public void turnOnPush(final IPushActionListener listener) {
        final int state;
        if (!initialized) {
            state = STATE_NOT_INITIALIZED;
        } else {
            String seed = "vivopush:" + context.getPackageName();
            regId = UUID.nameUUIDFromBytes(seed.getBytes(Charset.forName("UTF-8"))).toString().replace("-", "");
            state = STATE_OK;
        }
        post(listener, state);
    }

    public void turnOffPush(final IPushActionListener listener) {
        final int state;
        if (!initialized) {
            state = STATE_NOT_INITIALIZED;
        } else {
            regId = null;
            state = STATE_OK;
        }
        post(listener, state);
    }

    /** The registration id, or null while push is off. */
    public String getRegId() {
        return regId;
    }

    private void post(final IPushActionListener listener, final int state) {
        if (listener == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStateChanged(state);
            }
        });
    }
}
