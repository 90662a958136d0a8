package com.selvovel.glass3.library;

import android.content.Context;

/**
 * The application context the glasses SDK works with; set by SelvoVelGlass3SDK.init() and cleared
 * by destroy().
 */
public class GodApplicationHolder {
    public static Context sContext;
}
