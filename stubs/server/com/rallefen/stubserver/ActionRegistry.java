/*
 * Stand-in for the app's backend: the actions by path. Each module registers its own actions in
 * its own small class (see Modules), e.g.
 *   r.json("doc", "doctorlogin", req -> ...)       POST /http/doc/doctorlogin.action, JSON answer
 *   r.raw("doc", "downloadFile", req -> ...)       /http/doc/downloadFile.action, bytes answer
 *   r.html("mem", "returnAgrament", req -> ...)    /html/mem/returnAgrament.action, HTML page
 *   r.path("/downloadapp/download.html", ...)      any other path
 * Action names are case-sensitive, as the app spells them.
 */
package com.rallefen.stubserver;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

public final class ActionRegistry {

    static final class Entry {
        final Action action;
        /** JSON actions also get the envelope's upgrade notice (upnotice) when the app is too old. */
        final boolean json;

        Entry(Action action, boolean json) {
            this.action = action;
            this.json = json;
        }
    }

    private final Map<String, Entry> entries = new TreeMap<>();

    /** An action under /http/{module}/ answering the JSON envelope. */
    public void json(String module, String action, Action a) {
        add("/http/" + module + "/" + action + ".action", a, true);
    }

    /** An action under /http/{module}/ answering something else (file bytes, a page). */
    public void raw(String module, String action, Action a) {
        add("/http/" + module + "/" + action + ".action", a, false);
    }

    /** A page under /html/{module}/. */
    public void html(String module, String action, Action a) {
        add("/html/" + module + "/" + action + ".action", a, false);
    }

    /** Any other exact path. */
    public void path(String path, Action a) {
        add(path, a, false);
    }

    private void add(String path, Action a, boolean json) {
        if (entries.containsKey(path)) {
            throw new IllegalStateException("action registered twice: " + path);
        }
        entries.put(path, new Entry(a, json));
    }

    Entry find(String path) {
        return entries.get(path);
    }

    /** Every registered path. */
    public Map<String, Boolean> paths() {
        Map<String, Boolean> out = new TreeMap<>();
        for (Map.Entry<String, Entry> e : entries.entrySet()) {
            out.put(e.getKey(), e.getValue().json);
        }
        return Collections.unmodifiableMap(out);
    }
}
