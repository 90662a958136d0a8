/*
 * Builds a byte block for the display: a 16-byte header (format, total size, extended bytes)
 * followed by the caller's payload. The short overload supplies default format and extended bytes.
 */
package com.selvovel.glass3.library.lcd;

import com.selvovel.glxss.common.utils.ByteUtils;
import com.selvovel.glxss.common.utils.Logger;

import java.util.Arrays;

public class LCDProfileUtils {
    private static final String TAG = LCDProfileUtils.class.getSimpleName();
    private static final byte[] defaultFormat = new byte[]{1, 0, 0, 0};
    private static final byte[] defaultExtended = new byte[]{0, 0, 0, 0, 0, 0, 0, 0};

    public static byte[] createLCDData(int contentType, int imgIndex, byte[] xmlBgImage) {
        return createLCDData(contentType, imgIndex, defaultFormat, defaultExtended, xmlBgImage);
    }

    /**
     * create lcd data: 4 bytes format, 4 bytes total size, 8 bytes extended, then the payload.
     */
    public static byte[] createLCDData(int contentType, int imgIndex, byte[] format, byte[] extended, byte[] xmlBgImage) {
        // A null payload returns null after a warning, and no header is built.
        if (xmlBgImage == null) {
            Logger.warn(TAG, "create lcd data fail format = " + Arrays.toString(format) + " extended = " + Arrays.toString(extended) + " data is null");
            return null;
        }
        Logger.info(TAG, "create lcd data format = " + Arrays.toString(format) + " extended = " + Arrays.toString(extended) + " len = " + xmlBgImage.length);

        // For example, a 100-byte payload gives a 116-byte array whose bytes 4 to 7 hold 116 as
        // encoded by ByteUtils.intToBytes. format needs at least 4 bytes and extended at least 8,
        // or arraycopy throws. Extra bytes beyond those are ignored.
        byte[] data = new byte[16 + xmlBgImage.length];
        System.arraycopy(format, 0, data, 0, 4);
        byte[] size = ByteUtils.intToBytes(16 + xmlBgImage.length);
        System.arraycopy(size, 0, data, 4, 4);
        System.arraycopy(extended, 0, data, 8, 8);
        System.arraycopy(xmlBgImage, 0, data, 16, xmlBgImage.length);

        return data;
    }
}
