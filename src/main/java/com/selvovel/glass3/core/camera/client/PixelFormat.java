/*
 * Numbers the frame pixel formats in order from NV21 = 5, so YV12 is 6, I420 7, YUY2 8 and
 * RGBA8888 9.
 */
package com.selvovel.glass3.core.camera.client;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class PixelFormat {

    public static final int PIXEL_FORMAT_NV21 = 5;
    public static final int PIXEL_FORMAT_YV12 = PIXEL_FORMAT_NV21 + 1;
    public static final int PIXEL_FORMAT_I420 = PIXEL_FORMAT_NV21 + 2;
    public static final int PIXEL_FORMAT_YUY2 = PIXEL_FORMAT_NV21 + 3;
    public static final int PIXEL_FORMAT_RGBA8888 = PIXEL_FORMAT_NV21 + 4;

    /**
     * CLASS retention keeps this marker in the class file but not at runtime, so reflection cannot
     * read it.
     */
    @Retention(RetentionPolicy.CLASS)
    @interface PixelFormatDef {

    }

    private int format;

    public PixelFormat(@PixelFormatDef int i) {
        this.format = i;
    }
}
