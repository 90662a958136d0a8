/*
 * Defines the recording error codes -10601 to -10605 and turns a code into a localized message.
 * getErrorMessage takes four of them from this module's string resources and passes every other
 * code, OTHER_ERROR included, to ResultCode.getErrorMessage.
 */
package com.selvovel.glass3.core.camera;

import android.content.Context;

import com.selvovel.glass3.core.R;
import com.selvovel.glass3.library.ResultCode;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class RecordErrorCode {
    /**
     * 视频编码错误
     */
    public static final int VIDEO_ENCODER_ERROR = -10601;
    /**
     * 音频编码错误
     */
    public static final int AUDIO_ENCODER_ERROR = -10602;
    /**
     * 启动混合错误
     */
    public static final int MUXER_START_ERROR = -10603;
    /**
     * 渲染错误
     */
    public static final int RENDERER_ERROR = -10604;
    /**
     * 其他错误
     */
    public static final int OTHER_ERROR = -10605;

    public static String getErrorMessage(Context context, @RecordErrorCodeDef int errorCode) {
        final String message;
        switch (errorCode) {
            case RecordErrorCode.VIDEO_ENCODER_ERROR:
                message = context.getString(R.string.selvovel_core_video_encoder_error);
                break;
            case RecordErrorCode.AUDIO_ENCODER_ERROR:
                message = context.getString(R.string.selvovel_core_audio_encoder_error);
                break;
            case RecordErrorCode.MUXER_START_ERROR:
                message = context.getString(R.string.selvovel_core_muxer_start_error);
                break;
            case RecordErrorCode.RENDERER_ERROR:
                message = context.getString(R.string.selvovel_core_renderer_error);
                break;
            // OTHER_ERROR has no case of its own, so it and any non-recording code, such as -2,
            // get their text from ResultCode.
            default:
                message = ResultCode.getErrorMessage(context, errorCode);
                break;
        }
        return message;
    }


    /**
     * A marker with no members, kept at runtime; it labels the intended values but does not
     * restrict which ints can be passed.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @interface RecordErrorCodeDef {
    }

    private final int errorCode;

    public RecordErrorCode(@RecordErrorCodeDef int errorCode) {
        this.errorCode = errorCode;
    }

}
