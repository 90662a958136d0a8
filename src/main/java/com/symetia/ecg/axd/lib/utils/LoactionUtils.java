package com.symetia.ecg.axd.lib.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;

/**
 * Last known position of the phone, sent with an uploaded ECG (latitude/longitude of
 * measure_para). Null when no position is known or location permission is missing.
 */
public class LoactionUtils {
    private static LoactionUtils instance;
    private final Context context;

    private LoactionUtils(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized LoactionUtils getInstance(Context context) {
        if (instance == null) {
            instance = new LoactionUtils(context);
        }
        return instance;
    }

    public Location getLngAndLat() {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return null;
        }
        Location best = null;
        for (String provider : lm.getProviders(true)) {
            try {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            } catch (SecurityException e) {
                return null;
            }
        }
        return best;
    }
}
