package com.selvovel.glass3.platform.utils;

import android.os.Environment;

import java.io.File;

/**
 * Directories on shared storage used by the glasses SDK. They are shared by every app using the
 * SDK: the lock telling which app uses the glasses, crash logs, and firmware images.
 */
public class Constacts {
    public static final String EXTERNAL_DIR = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "SelvoVel";
    public static final String EXTERNAL_DIR_R10_PRIVATE = EXTERNAL_DIR + File.separator + "R10" + File.separator + "private";
    public static final String EXTERNAL_DIR_R10_CRASH = EXTERNAL_DIR + File.separator + "R10" + File.separator + "crash";
    public static final String EXTERNAL_DIR_G26_IMAGE = EXTERNAL_DIR + File.separator + "G26" + File.separator + "image";
}
