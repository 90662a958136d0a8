/*
 * Owns one native key handle, made when the object is built, and passes a listener to native code
 * with that handle so it can report key state. destroy frees the handle and zeroes it, so a second
 * destroy or a later listener call does nothing.
 */
package com.selvovel.glass3.library.key;

/** KEY 接口 */
public class Key {

    static {
        System.loadLibrary("key");
    }

    private long handle = nativeCreate();

    /**
     * Destroy the key.
     */
    public synchronized void destroy() {
        if (handle != 0) {
            nativeDestroy(handle);
            handle = 0;
        }
    }

    /**
     * 获取KEY的状态(是否按下)
     *
     * @param listener 同步监听，从读取KEY命令获取同步信息。
     */
    public synchronized void setSyncKeyListener(final SyncKeyListener listener) {
        if (handle == 0)
            return;

        nativeSyncKeyInfo(handle, listener);
    }

    private static final native long nativeCreate();
    private static final native void nativeDestroy(long handle);

    private static final native void nativeSyncKeyInfo(long handle, final SyncKeyListener listener);
}
