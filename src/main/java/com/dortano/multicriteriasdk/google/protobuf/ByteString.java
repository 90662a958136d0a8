/*
 * Immutable byte sequence used for the bytes fields of the hand-written protobuf messages. Each
 * factory gives the instance an array of its own, and toByteArray hands out a copy, so the
 * contents never change after construction. Equality and hash codes follow the contents.
 */
package com.dortano.multicriteriasdk.google.protobuf;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

/**
 * 不可变的字节串（protobuf 的 bytes 字段值）。
 */
public final class ByteString {

    /**
     * One zero-length instance is shared, which works because the internal array is never handed
     * out.
     */
    public static final ByteString EMPTY = new ByteString(new byte[0]);

    private final byte[] bytes;

    /**
     * Stores the array without copying, so every caller must pass an array that nothing else
     * holds.
     */
    private ByteString(byte[] bytes) {
        this.bytes = bytes;
    }

    public static ByteString copyFrom(byte[] bytes) {
        // A null array gives an empty ByteString instead of throwing.
        return new ByteString(bytes == null ? new byte[0] : bytes.clone());
    }

    public static ByteString copyFrom(byte[] bytes, int offset, int size) {
        return new ByteString(Arrays.copyOfRange(bytes, offset, offset + size));
    }

    public static ByteString copyFrom(String text, String charsetName) throws UnsupportedEncodingException {
        return new ByteString(text.getBytes(charsetName));
    }

    public byte[] toByteArray() {
        return bytes.clone();
    }

    public int size() {
        return bytes.length;
    }

    public boolean isEmpty() {
        return bytes.length == 0;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ByteString && Arrays.equals(bytes, ((ByteString) o).bytes);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(bytes);
    }
}
