/*
 * Stand-in for the app's backend: binds Struts/OGNL-style parameter names into nested records,
 * the way the app's server reads them:
 *   rec.mid=7                    -> {rec: {mid: "7"}}
 *   events[1].remindTime=08:00   -> {events: [null, {remindTime: "08:00"}]}
 *   dicCodes[0]=A                -> {dicCodes: ["A"]}
 *   docSets[0].recoServices[2].x -> {docSets: [{recoServices: [null, null, {x: ...}]}]}
 * A name that does not parse (e.g. "recs[0") stays a flat key. Values are text.
 */
package com.rallefen.stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ParamBinder {

    private ParamBinder() {
    }

    static Map<String, Object> bind(Map<String, String> flat) {
        Map<String, Object> root = new LinkedHashMap<>();
        for (Map.Entry<String, String> e : flat.entrySet()) {
            List<Object> path = parse(e.getKey());
            if (path == null) {
                root.put(e.getKey(), e.getValue());
            } else {
                put(root, path, e.getValue());
            }
        }
        return root;
    }

    /** Splits a name into String (field) and Integer (index) steps; null if malformed. */
    static List<Object> parse(String name) {
        List<Object> steps = new ArrayList<>();
        int i = 0;
        int n = name.length();
        while (i < n) {
            char c = name.charAt(i);
            if (c == '[') {
                int close = name.indexOf(']', i);
                if (close < 0 || steps.isEmpty()) {
                    return null;
                }
                String idx = name.substring(i + 1, close);
                if (!idx.matches("\\d{1,6}")) {
                    return null;
                }
                steps.add(Integer.valueOf(idx));
                i = close + 1;
                if (i < n && name.charAt(i) == '.') {
                    i++;
                    if (i == n) {
                        return null;
                    }
                }
            } else {
                int end = i;
                while (end < n && name.charAt(end) != '.' && name.charAt(end) != '[') {
                    end++;
                }
                if (end == i) {
                    return null;
                }
                steps.add(name.substring(i, end));
                i = end;
                if (i < n && name.charAt(i) == '.') {
                    i++;
                    if (i == n) {
                        return null;
                    }
                }
            }
        }
        return steps.isEmpty() ? null : steps;
    }

    @SuppressWarnings("unchecked")
    private static void put(Map<String, Object> root, List<Object> path, String value) {
        Object container = root;
        for (int k = 0; k < path.size(); k++) {
            Object step = path.get(k);
            boolean last = k == path.size() - 1;
            Object child = last ? value : (path.get(k + 1) instanceof Integer
                    ? new ArrayList<Object>() : new LinkedHashMap<String, Object>());
            if (container instanceof Map && step instanceof String) {
                Map<String, Object> map = (Map<String, Object>) container;
                Object existing = map.get(step);
                if (last || !fits(existing, path.get(k + 1))) {
                    map.put((String) step, child);
                } else {
                    child = existing;
                }
            } else if (container instanceof List && step instanceof Integer) {
                List<Object> list = (List<Object>) container;
                int index = (Integer) step;
                while (list.size() <= index) {
                    list.add(null);
                }
                Object existing = list.get(index);
                if (last || !fits(existing, path.get(k + 1))) {
                    list.set(index, child);
                } else {
                    child = existing;
                }
            } else {
                return;
            }
            container = child;
        }
    }

    private static boolean fits(Object existing, Object nextStep) {
        return nextStep instanceof Integer ? existing instanceof List : existing instanceof Map;
    }
}
