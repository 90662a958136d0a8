package com.selvovel.glxss.common.utils;

/**
 * byte工具类
 */

public class ByteUtils {

    /**
     * intToBytes
     *
     * @param value value
     * @return bytes
     */
    public static byte[] intToBytes(int value){
        byte[] src = new byte[4];
        src[3] = (byte)(value >> 24 & 0xFF);
        src[2] = (byte)(value >> 16 & 0xFF);
        src[1] = (byte)(value >> 8 & 0xFF);
        src[0] = (byte)(value & 0xFF);
        return src;
    }

    /**
     * bytesToInt
     *
     * @param src src
     * @param offset offset
     * @return integer
     */
    public static int bytesToInt(byte[] src, int offset){
        int value;
        value = (src[offset] & 0xFF) | ((src[offset+1] & 0xFF)<<8) | ((src[offset+2] & 0xFF)<<16)
                    | ((src[offset+3] & 0xFF)<<24);
        return value;
    }
}
