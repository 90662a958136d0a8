/*
 * Wraps an int format code and defines four such codes. The source-retained annotation on the
 * constructor parameter only documents the parameter, and nothing checks the value at run time.
 */
package com.selvovel.glass3.library.lcd;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class DisplayStreamFormat {
    private int format;

    @Retention(RetentionPolicy.SOURCE)
    @interface DefDisplayStreamFormat {

    }

    public DisplayStreamFormat(@DefDisplayStreamFormat int format) {
        this.format = format;

    }

    public static final int DISPLAY_STREAM_FORMAT_YV12_1080P = 0;
    public static final int DISPLAY_STREAM_FORMAT_720P = 1;
    public static final int DISPLAY_STREAM_FORMAT_480P = 2;
    public static final int DISPLAY_STREAM_FORMAT_640X400 = 3;

}
