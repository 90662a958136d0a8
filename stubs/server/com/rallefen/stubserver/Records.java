/*
 * Stand-in for the app's backend: small helpers for the plain Map records the store keeps
 * (one Map per row, keys = the field names the app reads).
 */
package com.rallefen.stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Records {

    private Records() {
    }

    /** The value as text (Long 7 gives "7"), or null when absent. */
    public static String str(Map<String, ?> record, String key) {
        Object v = record == null ? null : record.get(key);
        return v == null ? null : String.valueOf(v);
    }

    /** The value as a number, or def when absent or not numeric. */
    public static long num(Map<String, ?> record, String key, long def) {
        Object v = record == null ? null : record.get(key);
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        if (v != null) {
            try {
                return Long.parseLong(String.valueOf(v).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }
        return def;
    }

    public static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty() || "null".equals(s);
    }

    /** A new record holding only the listed keys that the source has. */
    public static Map<String, Object> pick(Map<String, ?> source, String... keys) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (String key : keys) {
            if (source != null && source.containsKey(key)) {
                out.put(key, copy(source.get(key)));
            }
        }
        return out;
    }

    /** Builds a record from key, value pairs. */
    public static Map<String, Object> of(Object... keyValues) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            out.put(String.valueOf(keyValues[i]), keyValues[i + 1]);
        }
        return out;
    }

    /** Deep copy of plain Map/List data, so an answer never shares rows with the store. */
    @SuppressWarnings("unchecked")
    public static <T> T copy(T value) {
        if (value instanceof Map) {
            Map<String, Object> out = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) {
                out.put(e.getKey(), copy(e.getValue()));
            }
            return (T) out;
        }
        if (value instanceof List) {
            List<Object> out = new ArrayList<>();
            for (Object item : (List<Object>) value) {
                out.add(copy(item));
            }
            return (T) out;
        }
        return value;
    }

    /** Current time as the app shows dates: yyyy-MM-dd HH:mm:ss. */
    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    public static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }
}
