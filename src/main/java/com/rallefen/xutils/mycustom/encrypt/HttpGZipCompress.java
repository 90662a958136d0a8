/*
 * Compresses a byte array into gzip format and expands gzip data back into a byte array, entirely
 * in memory. compress writes the whole input through a GZIPOutputStream into a
 * ByteArrayOutputStream. decompress reads through a GZIPInputStream over a ByteArrayInputStream in
 * 1024-byte chunks. Neither method keeps state. main prints a long digit string's size before and
 * after compression, and passes compressed text to Base64.encode.
 */
package com.rallefen.xutils.mycustom.encrypt;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * 自定义GZip压缩和解压缩类
 */
public abstract class HttpGZipCompress {
    /**
     * gzip压缩
     *
     * @param bt 需要压缩的内容
     * @return 压缩后的数据
     */
    public static byte[] compress(byte[] bt) throws Exception {
        GZIPOutputStream gzip = null;
        ByteArrayOutputStream out = null;
        try {
            out = new ByteArrayOutputStream();
            gzip = new GZIPOutputStream(out);
            // The whole input is written in one call.
            gzip.write(bt);
            // finish writes the remaining deflate data and the gzip trailer without closing;
            // toByteArray must come after it, or the returned bytes would lack the trailer and
            // could not be decompressed.
            gzip.finish();
            // The array is taken before the finally block runs, so the closes below cannot alter
            // the returned data.
            return out.toByteArray();
        } finally {
            try {
                if (gzip != null) {
                    // Each close sits in its own try so that a failure closing gzip still lets out
                    // be closed.
                    gzip.close();
                }
            } catch (Exception e) {
            }
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * gizp数据解压
     *
     * @param byteSource 被压缩的数据内容
     * @return 解压后的数据
     */
    public static byte[] decompress(byte[] byteSource)
            throws Exception {
        ByteArrayInputStream inputStream = null;
        GZIPInputStream gzipInputStream = null;
        ByteArrayOutputStream os = null;
        try {
            inputStream = new ByteArrayInputStream(byteSource);
            // The GZIPInputStream constructor reads and checks the gzip header at once, so input
            // that is not gzip throws an IOException here; a null byteSource throws
            // NullPointerException in the line above.
            gzipInputStream = new GZIPInputStream(inputStream);
            byte[] buffer = new byte[1024];
            os = new ByteArrayOutputStream();
            while (true) {
                // read gives -1 once all compressed data is consumed, which ends the loop;
                // otherwise r bytes are appended.
                int r = gzipInputStream.read(buffer, 0, buffer.length);
                if (r == -1) {
                    break;
                }
                os.write(buffer, 0, r);
            }
            os.flush();
            return os.toByteArray();
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
                if (gzipInputStream != null) {
                    gzipInputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Demonstration only: prints sizes and an encoded string to standard output.
     */
    public static void main(String[] args) throws UnsupportedEncodingException, Exception {
        String test = "1234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890";
        System.out.println(test.getBytes("UTF-8").length);
        // Repeated digits compress to far fewer bytes than the first printed length.
        System.out.println(HttpGZipCompress.compress(test.getBytes("UTF-8")).length);

        test = "阿萨德发送到发射点发阿萨德发送到发射点发阿萨德发送到发射点发阿萨德发送到发射点发阿萨德发送到发射点发阿萨德发送到发射点发";
        // The compressed bytes are passed to Base64.encode together with a charset name.
        System.out.println(Base64.encode(HttpGZipCompress.compress(test.getBytes("UTF-8")), "UTF-8"));
    }
}
