package com.selvovel.glxss.common.push.record;

/**
 * States of a recording and the listener told of each change.
 */
public class RecordController {
    public enum Status {
        STOPPED, STARTED, RECORDING, PAUSED, RESUMED
    }

    public interface StatusListener {
        void onStatusChange(Status status);
    }
}
