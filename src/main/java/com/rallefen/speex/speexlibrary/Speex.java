package com.rallefen.speex.speexlibrary;

import android.util.Log;

public class Speex {

    private final static String TAG = "Speex";

    /**
     * Catching Throwable covers the UnsatisfiedLinkError from a missing library, so construction
     * always succeeds; the native methods below then throw when called instead.
     */
    public Speex() {
        try {
            System.loadLibrary("speexAndroid");
            Log.e(TAG, "初始化speex jni");
        } catch (Throwable e) {
            Log.e(TAG, "初始化speex jni失败：" + e.getMessage(), e);
            e.printStackTrace();
        }
    }

    /**
     * 初始化编码
     * @param compression 压缩质量
     */
    public native int initEnc(int compression);

    /**
     * 编码
     * @param rawData 原始数据
     * @param offset rawData的偏移量
     * @param encoded 编码后的数据
     * @param size 数据长度
     */
    public native int encode(short[] rawData, int offset, byte[] encoded, int size);

    /**
     * 销毁编码
     */
    public native void destroyEnc();

    /**
     * 初始化解码
     * @param compression 压缩质量
     */
    public native int initDec(int compression);

    /**
     * 解码
     * @param encoded 编码数据
     * @param lin 解码后的数据
     * @param size 数据长度
     */
    public native int decode(byte[] encoded, short[] lin, int size);

    /**
     * 销毁解码
     */
    public native void destroyDec();

}
