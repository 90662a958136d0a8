/*
 * Stand-in for the GPrinter SDK (com.gprinter.command): byte helpers.
 */
package com.gprinter.command;

import java.util.Vector;

public final class GpUtils {

    private GpUtils() {
    }

    /** The bytes of a command vector as an array (null elements become 0). */
    public static byte[] ByteTo_byte(Vector<Byte> vector) {
        if (vector == null) {
            return new byte[0];
        }
        byte[] bytes = new byte[vector.size()];
        for (int i = 0; i < bytes.length; i++) {
            Byte b = vector.get(i);
            bytes[i] = b == null ? 0 : b;
        }
        return bytes;
    }
}
