/*
 * Builds camera errors on BaseException from a code and a message. Without a message the text is
 * "camera error" plus the code, e.g. "camera error 5". With a cause, the text is the cause's
 * toString.
 */
package com.selvovel.glass3.core.camera.client;

import com.selvovel.glxss.common.exception.BaseException;

/**
 * Failure of a camera call, with its error code.
 */
public class CameraException extends BaseException {
    public CameraException(int code) {
        super(code, "camera error " + code);
    }

    public CameraException(int code, String message) {
        super(code, message);
    }

    public CameraException(int code, Throwable cause) {
        super(code, cause == null ? "camera error " + code : cause.toString(), cause);
    }
}
