/*
 * Builds a BaseException whose message is the localized text that ErrorCode.getErrorMessage finds
 * for the code in the given Context, optionally keeping a cause.
 */
package com.selvovel.glass3.platform;

import android.content.Context;

import com.selvovel.glxss.common.exception.BaseException;

public class GlassException extends BaseException {
    public GlassException(Context context, @ErrorCode.ErrorCodeDef int errorCode) {
        super(errorCode, ErrorCode.getErrorMessage(context, errorCode));
    }

    public GlassException(Context context, @ErrorCode.ErrorCodeDef int errorCode, Throwable throwable) {
        super(errorCode, ErrorCode.getErrorMessage(context, errorCode), throwable);
    }
}
