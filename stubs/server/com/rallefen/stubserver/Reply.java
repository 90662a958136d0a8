/*
 * Stand-in for the app's backend: an action's answer. JSON answers are one flat object
 * {status, errMsg, ...the response bean's fields}; files are raw bytes (with Range support);
 * pages are HTML.
 */
package com.rallefen.stubserver;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Reply {

    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

    final int code;
    final String contentType;
    final Map<String, String> headers = new LinkedHashMap<>();
    final Map<String, Object> json;
    private final byte[] body;

    private Reply(int code, String contentType, byte[] body, Map<String, Object> json) {
        this.code = code;
        this.contentType = contentType;
        this.body = body;
        this.json = json;
    }

    /** {status: true, errMsg: ""}; add the bean's fields with put. */
    public static Reply ok() {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("status", Boolean.TRUE);
        json.put("errMsg", "");
        return new Reply(200, "application/json;charset=UTF-8", null, json);
    }

    /** {status: false, errMsg}. */
    public static Reply fail(String errMsg) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("status", Boolean.FALSE);
        json.put("errMsg", errMsg);
        return new Reply(200, "application/json;charset=UTF-8", null, json);
    }

    /** A JSON answer with another HTTP status (e.g. 404 for an unknown action). */
    static Reply error(int code, String errMsg) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("status", Boolean.FALSE);
        json.put("errMsg", errMsg);
        return new Reply(code, "application/json;charset=UTF-8", null, json);
    }

    /** Adds a field to a JSON answer (a copy of stored data, so the store is never shared). */
    public Reply put(String key, Object value) {
        if (json == null) {
            throw new IllegalStateException("not a JSON reply");
        }
        json.put(key, Records.copy(value));
        return this;
    }

    /** Adds every field of a record to a JSON answer. */
    public Reply putAll(Map<String, ?> fields) {
        for (Map.Entry<String, ?> e : fields.entrySet()) {
            put(e.getKey(), e.getValue());
        }
        return this;
    }

    public static Reply html(String html) {
        return new Reply(200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8), null);
    }

    /**
     * Raw bytes, honouring a "Range: bytes=n-" (or n-m, or -n) header with 206 Partial Content,
     * and 416 when the range starts past the end.
     */
    public static Reply bytes(byte[] data, String contentType, String rangeHeader) {
        Reply full = new Reply(200, contentType, data, null);
        full.headers.put("Accept-Ranges", "bytes");
        if (rangeHeader == null) {
            return full;
        }
        Matcher m = RANGE.matcher(rangeHeader.trim());
        if (!m.matches() || (m.group(1).isEmpty() && m.group(2).isEmpty())) {
            return full;
        }
        long total = data.length;
        long from;
        long to;
        if (m.group(1).isEmpty()) {
            long suffix = Long.parseLong(m.group(2));
            from = Math.max(0, total - suffix);
            to = total - 1;
        } else {
            from = Long.parseLong(m.group(1));
            to = m.group(2).isEmpty() ? total - 1 : Math.min(total - 1, Long.parseLong(m.group(2)));
        }
        if (from >= total || from > to) {
            Reply none = new Reply(416, contentType, new byte[0], null);
            none.headers.put("Content-Range", "bytes */" + total);
            return none;
        }
        byte[] part = new byte[(int) (to - from + 1)];
        System.arraycopy(data, (int) from, part, 0, part.length);
        Reply partial = new Reply(206, contentType, part, null);
        partial.headers.put("Accept-Ranges", "bytes");
        partial.headers.put("Content-Range", "bytes " + from + "-" + to + "/" + total);
        return partial;
    }

    public Reply header(String name, String value) {
        headers.put(name, value);
        return this;
    }

    /** The body to send: JSON is written here, while the store's lock is still held. */
    byte[] render() {
        return json != null ? Json.write(json).getBytes(StandardCharsets.UTF_8) : body;
    }
}
