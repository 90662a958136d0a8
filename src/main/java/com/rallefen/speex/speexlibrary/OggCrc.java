/*
 * Computes the Ogg page checksum from a 256-entry table that is built once when the class loads.
 */
package com.rallefen.speex.speexlibrary;

/**
 * Ogg 页校验和：CRC-32，多项式 0x04c11db7，初值 0，不反转，按字节从高位处理。
 * 计算时页头中的校验和字段（22-25字节）应置 0。
 */
public class OggCrc {

    private static final int[] CRC_TABLE = new int[256];

    static {
        for (int i = 0; i < 256; i++) {
            // Entry i is the CRC of the single byte i: the byte sits in the top eight bits and is
            // shifted out bit by bit, XORing the polynomial whenever a 1 leaves the top.
            int r = i << 24;
            for (int j = 0; j < 8; j++) {
                if ((r & 0x80000000) != 0) {
                    r = (r << 1) ^ 0x04c11db7;
                } else {
                    r <<= 1;
                }
            }
            CRC_TABLE[i] = r;
        }
    }

    private OggCrc() {
    }

    /**
     * 在已有校验和 crc 上继续计算 data[offset, offset + length)
     */
    public static int checksum(int crc, byte[] data, int offset, int length) {
        int end = offset + length;
        for (int i = offset; i < end; i++) {
            // The top byte of the running CRC XOR the next data byte selects the table entry, one
            // byte per step.
            crc = (crc << 8) ^ CRC_TABLE[((crc >>> 24) & 0xff) ^ (data[i] & 0xff)];
        }
        return crc;
    }
}
