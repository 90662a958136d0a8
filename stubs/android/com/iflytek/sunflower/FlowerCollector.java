// Stand-in for iFlytek usage statistics (com.iflytek.sunflower): counts the events the app reports, in process
// (nothing is uploaded).
package com.iflytek.sunflower;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class FlowerCollector {
    private static final Map<String, Integer> EVENTS = new HashMap<>();

    private FlowerCollector() {
    }

    public static void onEvent(Context context, String eventId) {
        if (eventId == null) {
            return;
        }
        synchronized (EVENTS) {
            Integer n = EVENTS.get(eventId);
            EVENTS.put(eventId, n == null ? 1 : n + 1);
        }
    }

    public static int getEventCount(String eventId) {
        synchronized (EVENTS) {
            Integer n = EVENTS.get(eventId);
            return n == null ? 0 : n;
        }
    }
}
