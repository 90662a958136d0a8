/*
 * Reads Android system properties by reflection on android.os.SystemProperties.get(String), and
 * uses one property to detect a MediaTek platform.
 */
package com.symetia.ecg.axd.lib.collect.btConnectBridge;

import java.lang.reflect.Method;

public class SystemPropertyUtils {
    public static String getProperty(String propName) {
        String value = "";
        Object roSystemProperties;
        Class SystemProperties;
        try {
            SystemProperties = Class
                    .forName("android.os.SystemProperties");

            //Parameters Types
            @SuppressWarnings("rawtypes")
            Class[] paramTypes = new Class[1];
            paramTypes[0] = String.class;
            Method get = SystemProperties.getMethod("get", paramTypes);

            //Parameters
            Object[] params = new Object[1];
            params[0] = new String(propName);
            // get is static, so the class object passed as receiver is ignored.
            roSystemProperties = get.invoke(SystemProperties, params);
            value = (String)roSystemProperties;
        } catch (IllegalArgumentException iAE) {
            // IllegalArgumentException is rethrown, while any other failure leaves the empty
            // string.
            throw iAE;
        } catch (Exception ex){
            // property not readable: the empty string is returned
        }
        return value;
    }

    public static boolean isMediaTek(){
        String platform = getProperty("ro.mediatek.platform");
        // A value starting with MT or mt returns true. The empty string from a failed read returns
        // false.
        return (platform != null && (platform.startsWith("MT") || platform.startsWith("mt")));
    }
}
