package com.selvovel.glass3.platform.utils;

import android.content.Context;

import com.selvovel.glxss.common.utils.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The firmware settings shipped with the app (assets/firmware.properities): FirmwareVersion,
 * ProjectNameG26, FirmwareNameG26. A missing file gives empty properties.
 */
public class PropertiesUtils {
    private static final String FILE_NAME = "firmware.properities";
    private static Properties properties;

    public static synchronized Properties getProperties(Context context) {
        if (properties == null) {
            Properties loaded = new Properties();
            InputStream in = null;
            try {
                in = context.getAssets().open(FILE_NAME);
                loaded.load(in);
            } catch (IOException e) {
                Logger.w("PropertiesUtils", "no " + FILE_NAME + ": " + e.getMessage());
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ignored) {
                    }
                }
            }
            properties = loaded;
        }
        return properties;
    }
}
