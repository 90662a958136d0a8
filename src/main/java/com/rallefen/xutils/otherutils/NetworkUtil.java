/*
 * Answers connectivity questions from the ConnectivityManager and WifiManager system services,
 * looked up from the given Context on every call, with no state kept between calls.
 */
package com.rallefen.xutils.otherutils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

public class NetworkUtil {
    private static final String TAG = "NetworkUtil";

    /**
     * True when an active network exists and reports itself available, which does not require it
     * to be connected.
     */
    public static boolean isNetworkAvaliable(Context context) {
        boolean result = false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (null != info) {
            if (info.isAvailable()) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Returns TYPE_MOBILE or TYPE_WIFI only for a connected active network of that kind; no active
     * network, a disconnected one, or any other type gives -1.
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
        if (null == activeNetInfo) {
            LogHelper.w(TAG, "getNetworkType, activeNetInfo is null.");
            return -1;
        }

        int type = activeNetInfo.getType();

        switch (type) {
            case ConnectivityManager.TYPE_MOBILE:
            case ConnectivityManager.TYPE_WIFI: {
                if (activeNetInfo.isConnected()) {
                    LogHelper.w(TAG, "getNetworkType, type: " + type + " is connected.");
                    return type;
                } else {
                    return -1;
                }
            }

            default: {
                return -1;
            }
        }
    }

    /**
     * Checks the mobile network info directly, whichever network is active; when no mobile info is
     * returned the answer is false.
     */
    public static boolean is3GConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (null != netInfo) {
            return netInfo.isConnected();
        } else {
            return false;
        }
    }

    /**
     * Wi-Fi counts as connected only if the radio is enabled, its network info reports connected
     * and the supplicant answers a ping, with the enabled check done first.
     */
    public static boolean isWifiConnected(Context context) {
        boolean wifiConnected = false;
        if (isWiFiOpened(context)) {
            NetworkInfo wifiNetInfo = ((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            WifiManager wm = (WifiManager)context.getSystemService(context.WIFI_SERVICE);
            if (null != wifiNetInfo && wifiNetInfo.isConnected() && wm.pingSupplicant()) {
                wifiConnected = true;
            }
        }
        return wifiConnected;
    }

    /**
     * Only WIFI_STATE_ENABLED counts; enabling, disabling or unknown states give false.
     */
    private static boolean isWiFiOpened(Context context) {
        return ((WifiManager)context.getSystemService(context.WIFI_SERVICE)).getWifiState() == WifiManager.WIFI_STATE_ENABLED;
    }

}
