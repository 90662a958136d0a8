package com.dortano.multicriteriasdk.utils;

import android.bluetooth.BluetoothDevice;

import java.lang.reflect.Method;

/**
 * 经典蓝牙配对用到的 BluetoothDevice 隐藏方法（setPin / createBond）的反射调用。
 */
public class ReflectUtils {

    public static boolean setPin(Class<?> btClass, BluetoothDevice device, String pin) {
        try {
            Method setPin = btClass.getDeclaredMethod("setPin", byte[].class);
            Object result = setPin.invoke(device, new Object[]{pin.getBytes()});
            return Boolean.TRUE.equals(result);
        } catch (Exception e) {
            LogUtils.e("ReflectUtils", "setPin: " + e);
            return false;
        }
    }

    public static boolean createBond(Class<?> btClass, BluetoothDevice device) {
        try {
            Method createBond = btClass.getMethod("createBond");
            Object result = createBond.invoke(device);
            return Boolean.TRUE.equals(result);
        } catch (Exception e) {
            LogUtils.e("ReflectUtils", "createBond: " + e);
            return false;
        }
    }
}
