/*
 * Stand-in for the app's backend: reads multipart/form-data bodies (the app's uploads): text
 * parts become parameters, parts with a filename become uploads.
 */
package com.rallefen.stubserver;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Multipart {

    static final class Part {
        String name;
        String fileName;
        String contentType;
        byte[] data;

        boolean isFile() {
            return fileName != null;
        }

        String text() {
            Charset cs = StandardCharsets.UTF_8;
            String charset = attribute(contentType, "charset");
            if (charset != null) {
                try {
                    cs = Charset.forName(charset);
                } catch (RuntimeException ignored) {
                    // keep UTF-8
                }
            }
            return new String(data, cs);
        }
    }

    private Multipart() {
    }

    /** The boundary of a multipart content type, or null. */
    static String boundary(String contentType) {
        return attribute(contentType, "boundary");
    }

    static List<Part> parse(byte[] body, String boundary) {
        List<Part> parts = new ArrayList<>();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int after = pos + delimiter.length;
            if (after + 1 < body.length && body[after] == '-' && body[after + 1] == '-') {
                break; // closing delimiter
            }
            int headerStart = skipLineEnd(body, after);
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
            if (headerEnd < 0) {
                break;
            }
            byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int dataStart = headerEnd + 4;
            int dataEnd = indexOf(body, next, dataStart);
            if (dataEnd < 0) {
                break;
            }
            Part part = new Part();
            Map<String, String> headers = headers(new String(body, headerStart, headerEnd - headerStart,
                    StandardCharsets.UTF_8));
            String disposition = headers.get("content-disposition");
            part.name = attribute(disposition, "name");
            part.fileName = attribute(disposition, "filename");
            part.contentType = headers.get("content-type");
            part.data = new byte[dataEnd - dataStart];
            System.arraycopy(body, dataStart, part.data, 0, part.data.length);
            if (part.name != null) {
                parts.add(part);
            }
            pos = dataEnd + 2;
        }
        return parts;
    }

    private static int skipLineEnd(byte[] b, int i) {
        if (i < b.length && b[i] == '\r') {
            i++;
        }
        if (i < b.length && b[i] == '\n') {
            i++;
        }
        return i;
    }

    private static Map<String, String> headers(String block) {
        Map<String, String> out = new LinkedHashMap<>();
        for (String line : block.split("\r\n")) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                out.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
            }
        }
        return out;
    }

    /** A `key=value` or `key="value"` attribute of a header value, or null. */
    static String attribute(String header, String key) {
        if (header == null) {
            return null;
        }
        int i = 0;
        int n = header.length();
        while (i < n) {
            int semi = i;
            boolean quoted = false;
            while (semi < n && (quoted || header.charAt(semi) != ';')) {
                if (header.charAt(semi) == '"') {
                    quoted = !quoted;
                }
                semi++;
            }
            String item = header.substring(i, semi).trim();
            int eq = item.indexOf('=');
            if (eq > 0 && item.substring(0, eq).trim().equalsIgnoreCase(key)) {
                String v = item.substring(eq + 1).trim();
                if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) {
                    v = v.substring(1, v.length() - 1).replace("\\\"", "\"");
                }
                return v;
            }
            i = semi + 1;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
