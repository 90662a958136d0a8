/*
 * Stand-in for the app's backend: one request as an action sees it. Parameters come from the
 * query string and the body (form or multipart) and are read by name; bound() gives them as
 * nested records (ParamBinder). Helpers cover what most actions need: the doctor (docId, id or
 * doctorId), paging (start = 1-based page, limit), required values.
 */
package com.rallefen.stubserver;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class Request {

    /** A file part of a multipart upload. */
    public static final class Upload {
        public final String field;
        public final String fileName;
        public final String contentType;
        public final byte[] bytes;

        Upload(String field, String fileName, String contentType, byte[] bytes) {
            this.field = field;
            this.fileName = fileName;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    /** Default page size of the app's lists. */
    public static final int DEFAULT_LIMIT = 15;

    private final String method;
    private final String path;
    private final Map<String, String> headers;
    private final Map<String, List<String>> params = new LinkedHashMap<>();
    private final Map<String, List<Upload>> uploads = new LinkedHashMap<>();
    private final Store store;
    private Map<String, Object> bound;

    Request(String method, String path, String rawQuery, Map<String, String> headers, byte[] body, Store store) {
        this.method = method;
        this.path = path;
        this.headers = headers;
        this.store = store;
        addForm(rawQuery);
        String contentType = header("Content-Type");
        String boundary = contentType != null && contentType.toLowerCase(Locale.ROOT).startsWith("multipart/")
                ? Multipart.boundary(contentType) : null;
        if (boundary != null) {
            for (Multipart.Part part : Multipart.parse(body, boundary)) {
                if (part.isFile()) {
                    add(uploads, part.name, new Upload(part.name, part.fileName, part.contentType, part.data));
                } else {
                    add(params, part.name, part.text());
                }
            }
        } else if (body.length > 0 && (contentType == null
                || !contentType.toLowerCase(Locale.ROOT).contains("json"))) {
            addForm(new String(body, StandardCharsets.UTF_8));
        }
    }

    private void addForm(String form) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            if (!name.isEmpty()) {
                add(params, name, value);
            }
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    private static <T> void add(Map<String, List<T>> map, String key, T value) {
        List<T> list = map.get(key);
        if (list == null) {
            list = new ArrayList<>();
            map.put(key, list);
        }
        list.add(value);
    }

    public String method() {
        return method;
    }

    public String path() {
        return path;
    }

    public Store store() {
        return store;
    }

    /** A request header (name case-insensitive), or null. */
    public String header(String name) {
        return headers.get(name.toLowerCase(Locale.ROOT));
    }

    // ---------------------------------------------------------------- parameters

    /** The parameter's value: the last non-empty one sent (a key may come twice), else null. */
    public String str(String name) {
        List<String> values = params.get(name);
        if (values == null) {
            return null;
        }
        for (int i = values.size() - 1; i >= 0; i--) {
            String v = values.get(i);
            if (v != null && !v.trim().isEmpty()) {
                return v.trim();
            }
        }
        return null;
    }

    public String str(String name, String def) {
        String v = str(name);
        return Records.isEmpty(v) ? def : v;
    }

    public int intParam(String name, int def) {
        String v = str(name);
        if (v == null) {
            return def;
        }
        try {
            return Integer.parseInt(v);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** Every value sent under the name, in order. */
    public List<String> all(String name) {
        List<String> values = params.get(name);
        return values == null ? Collections.<String>emptyList() : Collections.unmodifiableList(values);
    }

    public boolean has(String name) {
        return !Records.isEmpty(str(name));
    }

    /** The value, or a failure answer with the given text when it is missing. */
    public String required(String name, String errMsg) {
        String v = str(name);
        if (Records.isEmpty(v)) {
            throw new Fail(errMsg);
        }
        return v;
    }

    /** All parameters bound into nested records: rec.mid -> {rec: {mid}}, events[0].x -> {events: [{x}]}. */
    public Map<String, Object> bound() {
        if (bound == null) {
            Map<String, String> flat = new LinkedHashMap<>();
            for (String name : params.keySet()) {
                String v = str(name);
                flat.put(name, v == null ? "" : v);
            }
            bound = ParamBinder.bind(flat);
        }
        return bound;
    }

    /** The bound record under a prefix (e.g. "rec" for rec.*), empty when none was sent. */
    @SuppressWarnings("unchecked")
    public Map<String, Object> record(String prefix) {
        Object v = bound().get(prefix);
        return v instanceof Map ? (Map<String, Object>) v : new LinkedHashMap<String, Object>();
    }

    /** The bound list under a name (e.g. "events" for events[i].*), gaps left out; empty when none. */
    @SuppressWarnings("unchecked")
    public <T> List<T> list(String name) {
        Object v = bound().get(name);
        List<T> out = new ArrayList<>();
        if (v instanceof List) {
            for (Object item : (List<Object>) v) {
                if (item != null) {
                    out.add((T) item);
                }
            }
        }
        return out;
    }

    // ---------------------------------------------------------------- uploads

    public List<Upload> files(String field) {
        List<Upload> list = uploads.get(field);
        return list == null ? Collections.<Upload>emptyList() : Collections.unmodifiableList(list);
    }

    /** The first non-empty file sent under the field, or null. */
    public Upload file(String field) {
        for (Upload u : files(field)) {
            if (u.bytes.length > 0) {
                return u;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- doctor, paging

    /** The doctor id the app sent: docId, id or doctorId (in that order), or null. */
    public String docIdParam() {
        String id = str("docId");
        if (Records.isEmpty(id)) {
            id = str("id");
        }
        if (Records.isEmpty(id)) {
            id = str("doctorId");
        }
        return Records.isEmpty(id) ? null : id;
    }

    /** The stored doctor named by docId/id/doctorId, or null. */
    public Map<String, Object> doctor() {
        return store.doctor(docIdParam());
    }

    /** The stored doctor named by docId/id/doctorId, or a failure answer. */
    public Map<String, Object> requireDoctor() {
        Map<String, Object> doctor = doctor();
        if (doctor == null) {
            throw new Fail(docIdParam() == null ? "缺少医生ID" : "医生不存在");
        }
        return doctor;
    }

    /** The page asked for: start is the 1-based page number. */
    public int start() {
        return Math.max(1, intParam("start", 1));
    }

    public int limit() {
        int limit = intParam("limit", DEFAULT_LIMIT);
        return limit > 0 ? limit : DEFAULT_LIMIT;
    }

    /** The rows of the page asked for (start, limit), as copies. */
    public <T> List<T> page(List<T> all) {
        int from = (start() - 1) * limit();
        List<T> out = new ArrayList<>();
        for (int i = from; i < all.size() && i < from + limit(); i++) {
            out.add(Records.copy(all.get(i)));
        }
        return out;
    }
}
