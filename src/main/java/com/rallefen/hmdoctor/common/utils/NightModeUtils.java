package com.rallefen.hmdoctor.common.utils;

import androidx.appcompat.app.AppCompatDelegate;

public class NightModeUtils {
    public static void applyNightMode(String nightMode) {
        int mode;
        // A null value throws NullPointerException here. Any string other than "light" or "dark"
        // gets the mode chosen below by the Android version.
        switch (nightMode) {
            case "light":
                mode = AppCompatDelegate.MODE_NIGHT_NO;
                break;
            case "dark":
                mode = AppCompatDelegate.MODE_NIGHT_YES;
                break;
            default:
                if (androidx.core.os.BuildCompat.isAtLeastQ()) {
                    mode = AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM;
                } else {
                    mode = AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY;
                }
        }

        AppCompatDelegate.setDefaultNightMode(mode);
    }
}
