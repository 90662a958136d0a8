/*
 * Wraps a native LCD handle, made at construction, and sends screen control, frame transfer and
 * OLED calibration through it. Every public method is synchronized on the instance and tests the
 * handle first. Once lcdDestroy has zeroed the handle, the methods return
 * ResultCode.LCD_NOT_CREATED, nothing or null instead of calling native code. Native int results
 * are returned unchanged. The calibration read turns a native callback into a blocking return
 * value through a one-slot queue that it waits on for up to 200 ms.
 */
package com.selvovel.glass3.library.lcd;

import com.selvovel.glass3.library.ResultCode;
import com.selvovel.glxss.common.utils.Logger;

import java.nio.ByteBuffer;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Class for LCD interface.
 */
public class LCD {

    static {
        System.loadLibrary("lcd");
    }

    private long handle = nativeCreate();
    private int frameCount = 0;
    private long lastFrameTime = 0;
    /**
     * Static, so one flag gates the frame counting in all instances. It starts false, and the
     * counting block in transferScreen runs only while it is true.
     */
    private static boolean fpsEnabled = false;

    private static final native long nativeCreate();
    private static final native void nativeLCDDestroy(long handle);
    private static final native int nativeLCDSetSwitch(long handle, boolean on);
    private static final native int nativeLCDBackLightAuto(long handle, boolean backLightAuto);
    private static final native int nativeLCDSetLuminance(long handle, int luminance);
    private static final native int nativeLCDSetDisplayMode(long handle, int displayMode);
    private static final native void nativeLCDGetInfo(long handle, SyncLCDInfoListener callback);
    private static final native int nativeLCDTransferStream(long handle, ByteBuffer from,
                                                            int format, int width, int height);
    private static final native int nativeSetOledCalibration(long handle, int data, int method, int offsetX, int offsetY,byte[] calibData);
    private static final native int nativeSetDeviceParaOledCalibration(long handle, int data, int method, int offsetX, int offsetY,byte[] calibData);
    private static final native int nativeSyncDeviceParaOledCalibration(long handle, final ISyncOledCalibrationCallback callback);

    /**
     * Close the LCD.
     */
    public synchronized void lcdDestroy() {
        if (handle != 0) {
            // setSwitch runs while the handle is still nonzero, so the screen is switched off
            // through a valid handle. The instance lock is reentrant, so this nested synchronized
            // call does not block.
            setSwitch(false);
            nativeLCDDestroy(handle);
            handle = 0;
        }
    }

    /** 打开/关闭LCD屏幕
     *
     * @param on 屏幕状态：true开启，false关闭
     * @return 执行结果，LCD已销毁时返回 -104
     */
    public synchronized int setSwitch(boolean on) {
        if (handle == 0)
            return ResultCode.LCD_NOT_CREATED;

        return nativeLCDSetSwitch(handle, on);
    }

    /** 自动调整LCD屏幕背光亮度
     *
     * @return 执行结果，LCD已销毁时返回 -104
     */
    public synchronized int setBackLightAuto(boolean backLightAuto) {
        if (handle == 0)
            return ResultCode.LCD_NOT_CREATED;

        return nativeLCDBackLightAuto(handle, backLightAuto);
    }

    /** 调整背光亮度
     *
     * @return 执行结果，LCD已销毁时返回 -104
     */
    public synchronized int setLuminance(int luminance) {
        if (handle == 0)
            return ResultCode.LCD_NOT_CREATED;

        return nativeLCDSetLuminance(handle, luminance);
    }

    /**  设置Display的显示模式
     *
     * @param displayMode 显示模式
     * @return 执行结果，LCD已销毁时返回 -104
     */
    public synchronized int setDisplayMode(int displayMode) {
        if (handle == 0)
            return ResultCode.LCD_NOT_CREATED;

        return nativeLCDSetDisplayMode(handle, displayMode);
    }

    /**
     * 获取LCD屏幕状态
     *
     * @param callback 同步监听，接收LCD屏幕状态。
     */
    public synchronized void getLCDInfo(SyncLCDInfoListener callback) {
        if (handle == 0)
            return;

        nativeLCDGetInfo(handle, callback);
    }

    /**
     * Transfer the buffer to LCD.
     * @param from Data that will be transferred to LCD.
     * @return Result with integer. 0 means success, otherwise failed.
     */
    public synchronized int transferScreen(ByteBuffer from) {
        // Pairs the 640x400 format code with a matching width of 640 and height of 400.
        return transferScreen(DisplayStreamFormat.DISPLAY_STREAM_FORMAT_640X400, 640, 400, from);
    }

    /**
     * 往显示屏传送数据流
     *
     * @param outputFormat 数据输出格式
     * @param outputWidth  输出宽
     * @param outputHeight 输出高
     * @param from 用于显示的数据
     * @return 执行结果，LCD已销毁时返回 -104，数据为空时返回 -103
     */
    public synchronized int transferScreen(int outputFormat, int outputWidth, int outputHeight, ByteBuffer from) {
        if (handle == 0)
            return ResultCode.LCD_NOT_CREATED;
        // A null buffer never reaches native code and yields ResultCode.LCD_ERROR_TRASFER_DATA.
        if (from == null)
            return ResultCode.LCD_ERROR_TRASFER_DATA;

        // frameCount goes up by one per frame and returns to 0 once at least 1000 ms have passed
        // since lastFrameTime. With lastFrameTime still 0, the first counted frame resets it at
        // once.
        if (fpsEnabled) {
            frameCount ++;
            long now = System.currentTimeMillis();
            if (now - lastFrameTime >= 1000) {
                frameCount = 0;
                lastFrameTime = now;
            }
        }
        return nativeLCDTransferStream(handle, from, outputFormat, outputWidth, outputHeight);
    }

    /**
     * OLED校准（根据相机原始数据校准）
     * @return 执行结果，LCD已销毁时返回 -104
     */
    public synchronized int setOledCalibration(int sw, int width, int height, int svgLen, byte[] data) {
        if (handle == 0)
            return ResultCode.LCD_NOT_CREATED;
        return nativeSetOledCalibration(handle, sw, width, height, svgLen, data);
    }

    /**
     * OLED校准（根据设备参数校准）
     * @return 执行结果，LCD已销毁时返回 -104
     */
    public synchronized int setDeviceParaOledCalibration(int sw, int width, int height, int svgLen, byte[] data) {
        if (handle == 0)
            return ResultCode.LCD_NOT_CREATED;

        return nativeSetDeviceParaOledCalibration(handle, sw, width, height, svgLen, data);
    }

    /**
     * Overwritten by each calibration callback, including one that arrives after
     * syncDeviceParaOledCalibration has already given up waiting.
     */
    private OledInfo oledInfo;

    /**
     * 获取OLED校准信息
     * @return OledInfo值
     */
    public synchronized OledInfo syncDeviceParaOledCalibration() {
        if (handle == 0)
            return null;

        // Capacity 1. The callback clears the queue before offering, so repeated callbacks leave
        // only the latest OledInfo, and offer does not fail for lack of space.
        final ArrayBlockingQueue<OledInfo> queue = new ArrayBlockingQueue<>(1);
        ISyncOledCalibrationCallback callback = new ISyncOledCalibrationCallback() {
            @Override
            public void onOledCalibrationCallback(int sw, int width, int height, int svgLen, byte[] data) {
                oledInfo = new OledInfo(sw, width, height, svgLen, data);
                queue.clear();
                queue.offer(oledInfo);
            }
        };
        // On native success this waits at most 200 ms and returns null on timeout. On native
        // failure or interruption it returns null.
        if(nativeSyncDeviceParaOledCalibration(handle, callback) == 0) {
            try {
                return queue.poll(200L, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                Logger.error(e.getMessage());
                // poll clears the interrupt flag when it throws, so the flag is set again for the
                // caller. The method then falls through to return null.
                Thread.currentThread().interrupt();
            }
        }

        return null;
    }

    @Override
    public boolean equals(Object o) {
        // Identity depends on the handle and the two frame-counting fields, so two instances are
        // equal only if all three match.
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        LCD lcd = (LCD) o;

        if (handle != lcd.handle)
            return false;
        if (frameCount != lcd.frameCount)
            return false;
        return lastFrameTime == lcd.lastFrameTime;

    }

    @Override
    public int hashCode() {
        // Folds each long into an int by XORing its high and low 32 bits. For example, handle
        // 0x100000002 XOR 0x1 is 0x100000003, whose int value is 3. It uses the same fields as
        // equals, so equal objects hash alike.
        int result = (int) (handle ^ (handle >>> 32));
        result = 31 * result + frameCount;
        result = 31 * result + (int) (lastFrameTime ^ (lastFrameTime >>> 32));
        return result;
    }

}
