// Stand-in for iFlytek MSC (com.iflytek.cloud): result codes of the speech calls.
package com.iflytek.cloud;

public class ErrorCode {
    public static final int SUCCESS = 0;
    /** No SpeechUtility was created before the engine was used. */
    public static final int ERROR_ENGINE_INIT_FAIL = 21001;
    /** Nothing to speak. */
    public static final int ERROR_EMPTY_UTTERANCE = 20009;
    /** A session of this engine is already running. */
    public static final int ERROR_ENGINE_BUSY = 20010;
    /** Listening ended without any speech being recognized. */
    public static final int ERROR_NO_MATCH = 10118;

    private ErrorCode() {
    }
}
