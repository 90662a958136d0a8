package com.selvovel.glxss.common.exception;

/**
 * Exception carrying an error code next to its message; the glasses SDK reports its failures with it.
 */
public class BaseException extends Exception {
    private int code;

    public BaseException(String message) {
        super(message);
    }

    public BaseException(int code, String message) {
        super(message);
        this.code = code;
    }

    public BaseException(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{code=" + code + ", message=" + getMessage() + "}";
    }
}
