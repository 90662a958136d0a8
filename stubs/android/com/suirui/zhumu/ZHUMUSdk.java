// Stand-in for the Zhumu meeting SDK (com.suirui.zhumu.ZHUMUSdk): entry point. It is not initialized until
// initialize is called (the app itself never does, so its own "not initialized" path runs; a test may call it).
package com.suirui.zhumu;

import android.content.Context;

public class ZHUMUSdk {
    private static final ZHUMUSdk INSTANCE = new ZHUMUSdk();

    private final ZHUMUMeetingService meetingService = new ZHUMUMeetingService();
    private volatile Context context;

    private ZHUMUSdk() {
    }

    public static ZHUMUSdk getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
        this.context = context == null ? null : context.getApplicationContext();
    }

    public boolean isInitialized() {
        return context != null;
    }

    public ZHUMUMeetingService getMeetingService() {
        return meetingService;
    }
}
