/*
 * Wraps one shared Gson instance so callers can turn JSON into an object of a given class and turn
 * an object back into JSON.
 */
package com.rallefen.hmdoctor.common.utils;

import com.google.gson.Gson;

/**
 * JSON与对象互转
 */
public class JsonUtils {
    private static final Gson GSON = new Gson();

    public static <T> T fromJson(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
