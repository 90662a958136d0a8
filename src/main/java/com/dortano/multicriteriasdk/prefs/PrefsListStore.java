/*
 * Stores lists as JSON strings under keys chosen by the caller, in one private SharedPreferences
 * file reached through the application held by BleSdkFacade. Until that application is set,
 * neither method reads or writes anything.
 */
package com.dortano.multicriteriasdk.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.dortano.multicriteriasdk.BleSdkFacade;
import com.dortano.multicriteriasdk.utils.JsonUtils;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 以 JSON 形式把列表存入 SharedPreferences（如服务端的设备列表缓存）。
 */
public class PrefsListStore {

    private static final String PREFS = "multi_sdk_lists";

    private static SharedPreferences prefs() {
        // With no application set, saveList writes nothing and getList returns null.
        if (BleSdkFacade.getApplication() == null) {
            return null;
        }
        return BleSdkFacade.getApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static <T> void saveList(String key, List<T> list) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            // apply writes asynchronously and replaces any earlier list stored under the same key.
            prefs.edit().putString(key, JsonUtils.toJson(list)).apply();
        }
    }

    /**
     * listType must describe the full generic type, such as a List of SNDevice, because the
     * element type cannot be recovered at runtime. Returns null when the key is missing.
     */
    public static <T> List<T> getList(String key, Type listType) {
        SharedPreferences prefs = prefs();
        String json = prefs == null ? null : prefs.getString(key, null);
        return json == null ? null : JsonUtils.<List<T>>fromJson(json, listType);
    }
}
