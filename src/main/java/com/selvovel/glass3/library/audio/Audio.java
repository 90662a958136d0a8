/*
 * Owns one native audio instance made in the constructor; destroy frees it once and zeroes the
 * handle, after which setAudioProfile returns -1, and both are synchronized so a profile change
 * cannot overlap release.
 */
package com.selvovel.glass3.library.audio;

public class Audio
{
    static
    {
        System.loadLibrary("selvovel_audio");
    }

    private long nativeHandle;

    public Audio()
    {
        nativeHandle = nativeCreate();
    }

    public synchronized void destroy()
    {
        if (nativeHandle != 0)
        {
            nativeDestroy(nativeHandle);
            nativeHandle = 0;
        }
    }

    public synchronized int setAudioProfile(@AudioProfileMode int mode)
    {
        if (nativeHandle != 0)
        {
            return nativeSetAudioProfile(nativeHandle, mode);
        }

        return -1;
    }

    private final static native long nativeCreate();

    private final static native void nativeDestroy(long handler);

    private final static native int nativeSetAudioProfile(long handler, @AudioProfileMode int mode);
}
