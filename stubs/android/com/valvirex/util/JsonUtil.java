// Stand-in for the video-call SDK's util (com.valvirex.util): object to JSON.
package com.valvirex.util;

import com.google.gson.Gson;

public class JsonUtil {
    private static final Gson GSON = new Gson();

    private JsonUtil() {
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
