/*
 * Stand-in for the app's backend: the HTTP(S) handler. Finds the action by path, reads the
 * request, runs the action under the store's lock and writes the answer. An unknown path is a
 * 404 (so the app's onFailure path runs); an action's Fail is {status: false, errMsg}; any other
 * exception is a 500.
 */
package com.rallefen.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Dispatcher implements HttpHandler {

    private static final boolean VERBOSE = Boolean.getBoolean("stubserver.verbose");

    private final ActionRegistry registry;
    private final Store store;

    Dispatcher(ActionRegistry registry, Store store) {
        this.registry = registry;
        this.store = store;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = readAll(ex.getRequestBody());
            ActionRegistry.Entry entry = registry.find(path);
            Reply reply;
            byte[] out;
            if (entry == null) {
                System.err.println("[stubserver] no action for " + ex.getRequestMethod() + " " + path);
                reply = Reply.error(404, "接口不存在: " + path);
                out = reply.render();
            } else {
                Map<String, String> headers = new LinkedHashMap<>();
                for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
                    if (!h.getValue().isEmpty()) {
                        headers.put(h.getKey().toLowerCase(Locale.ROOT), h.getValue().get(0));
                    }
                }
                Request req = new Request(ex.getRequestMethod(), path, ex.getRequestURI().getRawQuery(),
                        headers, body, store);
                synchronized (store) {
                    reply = run(entry, req);
                    out = reply.render();
                }
            }
            if (VERBOSE) {
                System.out.println("[stubserver] " + ex.getRequestMethod() + " " + path + " -> " + reply.code
                        + (reply.json != null ? " " + Json.write(reply.json) : " (" + out.length + " bytes)"));
            }
            send(ex, reply, out);
        } catch (RuntimeException e) {
            e.printStackTrace();
            throw e;
        } finally {
            ex.close();
        }
    }

    private Reply run(ActionRegistry.Entry entry, Request req) {
        try {
            if (entry.json) {
                Reply notice = upgradeNotice(req);
                if (notice != null) {
                    return notice;
                }
            }
            Reply reply = entry.action.handle(req);
            return reply != null ? reply : Reply.ok();
        } catch (Fail f) {
            return Reply.fail(f.getMessage());
        } catch (Exception e) {
            System.err.println("[stubserver] action " + req.path() + " failed:");
            e.printStackTrace();
            return Reply.error(500, "服务器内部错误: " + e);
        }
    }

    /**
     * The envelope's upnotice: when the app sends a "version" below settings.minApiVersion, every
     * JSON action refuses with the upgrade notice of settings.upgradeNotice.
     */
    @SuppressWarnings("unchecked")
    private Reply upgradeNotice(Request req) {
        long min = 0;
        Object minSetting = store.setting("minApiVersion");
        if (minSetting instanceof Number) {
            min = ((Number) minSetting).longValue();
        }
        String version = req.str("version");
        if (version == null || !version.matches("\\d{1,9}") || Long.parseLong(version) >= min) {
            return null;
        }
        Map<String, Object> notice = (Map<String, Object>) store.setting("upgradeNotice");
        String text = notice == null ? "请升级到最新版本" : Records.str(notice, "mainTitle");
        return Reply.fail(text).put("upnotice", notice);
    }

    private static void send(HttpExchange ex, Reply reply, byte[] out) throws IOException {
        if (reply.contentType != null) {
            ex.getResponseHeaders().set("Content-Type", reply.contentType);
        }
        for (Map.Entry<String, String> h : reply.headers.entrySet()) {
            ex.getResponseHeaders().set(h.getKey(), h.getValue());
        }
        boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
        if (out == null || out.length == 0 || head) {
            if (head && out != null) {
                ex.getResponseHeaders().set("Content-Length", String.valueOf(out.length));
            }
            ex.sendResponseHeaders(reply.code, -1);
            return;
        }
        ex.sendResponseHeaders(reply.code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[16384];
        int n;
        while ((n = in.read(chunk)) > 0) {
            buf.write(chunk, 0, n);
        }
        return buf.toByteArray();
    }
}
