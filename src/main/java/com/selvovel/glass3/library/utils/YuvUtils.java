package com.selvovel.glass3.library.utils;

import java.nio.ByteBuffer;

/**
 * YUV转换相关操作类
 */
@SuppressWarnings("JniMissingFunction") public class YuvUtils {

    static { System.loadLibrary("YuvUtils_jni"); }

    /**
     * ABGR转换为YUV420格式
     *
     * @param abgrBufferIn 待转换YUV420的ABGR像素数据的ByteBuffer
     * @param width        图像的宽度
     * @param height       图像的高度
     * @param dataFormat   转换后YUV格式{@link YuvFormat}
     *                     <ul>
     *                                                                                                                                                                     <li>{@link YuvFormat#YUV_420_888}</li>
     *                                                                                                                                                                     <li>{@link YuvFormat#NV12}</li>
     *                                                                                                                                                                     <li>{@link YuvFormat#NV21}</li>
     *                                                                                                                                                                     <li>{@link YuvFormat#YV12}</li>
     *                                                                                                                                                                     <li>{@link YuvFormat#YV21}</li>
     *                                                                                                                                                                     <li>{@link YuvFormat#I420}</li>
     *                                                                                                                                                                     <li>{@link YuvFormat#I211}</li>
     *                                                                                                                                                                     </ul>
     * @return 转换后的YUV图像数据
     */
    public static final native byte[] nativeABGRToYUV420(ByteBuffer abgrBufferIn, int width, int height, @YuvFormat int dataFormat);

    /**
     * RGBA转换成YUV420格式
     *
     * @param width   图像的宽度
     * @param height  图像的高度
     * @param rgbaIn  待转换YUV420格式的Glass3Image数据
     * @param dataLen 数据的大小
     * @return 转换后的YUV图像字节数组数据
     */
    public static final native byte[] nativeRGBAToI420(int width, int height, byte[] rgbaIn, int dataLen);

    /**
     * 将YUV420格式转换成RGBA格式
     *
     * @param i420In 待转换RGBA格式的Glass3Image数据
     * @param width  图像的宽度
     * @param height 图像的高度
     * @return 字节数组RGBA格式图像数据
     */
    public static final native byte[] nativeI420ToRGBA(byte[] i420In, int width, int height);

    /**
     * 裁剪YUV格式图像并转换格式
     *
     * @param srcYuv        待裁剪图像的数据
     * @param srcWidth      待裁剪图像的宽
     * @param srcHeight     待裁剪图像的高
     * @param srcFormat     待裁剪图像YUV的格式{@link YuvFormat}
     *                      <ul>
     *                                                        <li> {@link YuvFormat#YUV_420_888}</li>
     *                                                        <li> {@link YuvFormat#NV12}</li>
     *                                                        <li> {@link YuvFormat#NV21}</li>
     *                                                        <li> {@link YuvFormat#YV12}</li>
     *                                                        <li> {@link YuvFormat#YV21}</li>
     *                                                        <li> {@link YuvFormat#I420}</li>
     *                                                        <li> {@link YuvFormat#I211}</li>
     *                                                        </ul>
     * @param cropX         裁剪区域左上角X轴点
     * @param cropY         裁剪区域左上角Y轴点
     * @param dstFormat     转换后YUV格式{@link YuvFormat}
     *                      <ul>
     *                                                        <li> {@link YuvFormat#YUV_420_888}</li>
     *                                                        <li> {@link YuvFormat#NV12}</li>
     *                                                        <li> {@link YuvFormat#NV21}</li>
     *                                                        <li> {@link YuvFormat#YV12}</li>
     *                                                        <li> {@link YuvFormat#YV21}</li>
     *                                                        <li> {@link YuvFormat#I420}</li>
     *                                                        <li> {@link YuvFormat#I211}</li>
     *                                                        </ul>
     * @param cropWidth     裁剪区域的宽度
     * @param cropHeight    裁剪区域的高度
     * @param scaleWidth    缩放宽度
     * @param scaleHeight   缩放高度
     * @param scaleFilter   缩放算法{@link ScaleFilter}
     *                      <ul>
     *                                                        <li> {@link ScaleFilter#NONE}</li>
     *                                                        <li> {@link ScaleFilter#LINEAR}</li>
     *                                                        <li> {@link ScaleFilter#BILINEAR}</li>
     *                                                        <li> {@link ScaleFilter#BOX}</li>
     *                                                        </ul>
     * @return 裁剪后的图像数据(ARGB:argb)
     */
    public static final native byte[] nativeCropYuvToARGB(byte[] srcYuv, int srcWidth, int srcHeight, @YuvFormat int srcFormat,
            int cropX, int cropY, @YuvFormat int dstFormat,
            int cropWidth, int cropHeight, int scaleWidth, int scaleHeight,
            int scaleFilter);

    /**
     * RGBA格式图像Scale操作
     *
     * @param in           待缩小的RGBA格式的图像
     * @param srcWidth     原始图像的宽度
     * @param srcHeight    原始图像的高度
     * @param dstWidth     缩小后图像的宽度
     * @param dstHeight    缩小后图像的高度
     * @param scaleFilters 缩放算法{@link ScaleFilter}
     *                     <ul>
     *                     <li> {@link ScaleFilter#NONE}</li>
     *                     <li> {@link ScaleFilter#LINEAR}</li>
     *                     <li> {@link ScaleFilter#BILINEAR}</li>
     *                     <li> {@link ScaleFilter#BOX}</li>
     *                     </ul>
     * @return 缩小后的字节数组图像数据
     */
    public static final native byte[] nativeARGBScale(byte[] in, int srcWidth, int srcHeight, int dstWidth, int dstHeight,
            int scaleFilters);

    /**
     * Buffer-to-buffer variant of nativeARGBScale. It returns nothing and writes the scaled image
     * into the caller's out buffer, so out must already hold dstWidth * dstHeight * 4 bytes, ARGB
     * being 4 bytes per pixel. For example, 1280x720 scaled to 640x360 needs 921600 bytes in out.
     * The input must hold srcWidth * srcHeight * 4 bytes. scaleFiltes takes the same ScaleFilter
     * values as nativeARGBScale.
     */
    public static final native void nativeARGBScale2(ByteBuffer in, int srcWidth, int srcHeight,
            ByteBuffer out, int dstWidth, int dstHeight, int scaleFiltes);

    /**
     * Scales an I420 frame and returns a new array. I420 stores a full Y plane followed by U and V
     * planes at half width and half height. For even sizes a frame is therefore width * height * 3
     * / 2 bytes: 1280x720 is 921600 + 230400 + 230400 = 1382400 bytes. inFrameBuffer must match
     * inWidth and inHeight. The result is sized for outWidth and outHeight, and scaleFilters takes
     * the ScaleFilter constants.
     */
    public static final native byte[] nativeI420Scale(byte[] inFrameBuffer, int inWidth, int inHeight, int outWidth, int outHeight,
            int scaleFilters);

    /**
     * 将ARGB格式图像转换为指定高宽的YUV格式图像
     *
     * @param in            待转换的ARGB格式的图像数据
     * @param srcWidth      待转换图像的宽度
     * @param srcHeight     待转换图像的高度
     * @param srcFormat     待转换图像数据的格式
     * @param out           存放转换后图像数据的ByteBuffer
     * @param dstWidth      转换后图像的宽度
     * @param dstHeight     转换后图像的高度
     * @param dstFormat     YUV图像数据的格式{@link YuvFormat}
     *                      <ul>
     *                                          <li>{@link YuvFormat#YUV_420_888}</li>
     *                                          <li>{@link YuvFormat#NV12}</li>
     *                                          <li>{@link YuvFormat#NV21}</li>
     *                                          <li>{@link YuvFormat#YV12}</li>
     *                                          <li>{@link YuvFormat#YV21}</li>
     *                                          <li>{@link YuvFormat#I420}</li>
     *                                          <li>{@link YuvFormat#I211}</li>
     *                                          </ul>
     * @param scaleFilters  缩放算法{@link ScaleFilter}
     *                      <ul>
     *                                          <li> {@link ScaleFilter#NONE}</li>
     *                                          <li> {@link ScaleFilter#LINEAR}</li>
     *                                          <li> {@link ScaleFilter#BILINEAR}</li>
     *                                          <li> {@link ScaleFilter#BOX}</li>
     *                                          </ul>
     */
    public static final native void nativeARGBScaleToYUV420P(ByteBuffer in, int srcWidth, int srcHeight, @YuvFormat int srcFormat,
            ByteBuffer out, int dstWidth, int dstHeight, @YuvFormat int dstFormat, int scaleFilters);

    /**
     * Converts planar 4:2:0 data to semi-planar 4:2:0 and returns the result as a new ByteBuffer
     * instead of filling one from the caller. Both layouts hold a full-size Y plane plus chroma at
     * a quarter of the pixel count. Input and output therefore have the same byte count, width
     * times height times 3 / 2. For 640x480 that is 307200 + 153600 = 460800 bytes. srcFormat and
     * dstFormat take the YuvFormat constants.
     */
    public static final native ByteBuffer nativeYuv420PToYuv420SP(ByteBuffer in, int w, int h, @YuvFormat int srcFormat,
            @YuvFormat final int dstFormat);

}
