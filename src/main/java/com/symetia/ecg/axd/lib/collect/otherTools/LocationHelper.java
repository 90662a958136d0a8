/*
 * Reads a coarse device position and returns it as the text "longitude,latitude". Only enabled
 * providers are considered: the GPS provider's last known fix is preferred, then the network
 * provider's, read after asking that provider for one update. No call waits for a fresh fix, so
 * the result is whatever the system has cached, or "0.0,0.0" when nothing is available.
 */
package com.symetia.ecg.axd.lib.collect.otherTools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import java.util.List;

public class LocationHelper {
    // 返回 "经度,纬度"，无法定位时返回 "0.0,0.0"
    @SuppressLint("MissingPermission")
    public String getLocation(Context context) {
        // The caller must already hold a location permission; the lint check is silenced, and
        // without the permission the LocationManager calls throw SecurityException.
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Passing true restricts the list to providers that are currently enabled.
        List<String> providers = lm.getProviders(true);
        Location l = null;
        if (providers != null && providers.size() > 0) {
            for (int i = 0; i < providers.size(); i++) {
                Log.v("providers", providers.get(i));
            }
            if (providers.contains(LocationManager.GPS_PROVIDER)) {
                l = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (l != null) {
                    double latitude = l.getLatitude(); // 纬度
                    double longitude = l.getLongitude(); // 经度
                    // Longitude comes first: longitude 10.5 and latitude 20.25 give "10.5,20.25".
                    return longitude + "," + latitude;
                } else {
                    if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
                        // A single update is requested so the network provider starts working, but no new
                        // fix is awaited, so the last known location read next may still be null.
                        // The update is delivered on the main Looper, so any thread may call this.
                        lm.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, listener, Looper.getMainLooper());
                        l = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        if(l != null) {
                            double latitude = l.getLatitude(); // 纬度
                            double longitude = l.getLongitude(); // 经度
                            return longitude + "," + latitude;
                        }
                    }
                }
            } else {
                // Without GPS, the network provider is tried the same way as in the GPS fallback
                // above.
                if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
                    lm.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, listener, Looper.getMainLooper());
                    l = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    if(l != null) {
                        double latitude = l.getLatitude(); // 纬度
                        double longitude = l.getLongitude(); // 经度
                        return longitude + "," + latitude;
                    }
                }
            }
        }
        // Double concatenation yields the text "0.0,0.0", which callers receive whenever no
        // provider is enabled or no cached fix exists.
        return 0.0 + "," + 0.0;
    }

    /**
     * All callbacks are empty, so a location delivered for requestSingleUpdate is discarded; the
     * listener exists because that call requires one.
     */
    LocationListener listener = new LocationListener() {
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onLocationChanged(Location location) {
        }
    };
}
