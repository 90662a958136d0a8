/*
 * Stand-in for the app's backend: the HTML documents the app opens in its WebViews (user
 * agreement, rights and duties) and the app-download page. The text lives in seed.json "pages"
 * ({title, paragraphs}); this class renders it as a plain page.
 */
package com.rallefen.stubserver;

import java.util.List;
import java.util.Map;

final class PageActions {

    private PageActions() {
    }

    static void register(ActionRegistry r) {
        r.html("mem", "returnAgrament", page("returnAgrament"));
        r.html("meeting", "queryRightAndDutyFtl", page("queryRightAndDutyFtl"));
        r.path("/downloadapp/download.html", page("download"));
    }

    static Action page(final String key) {
        return req -> {
            Map<String, Object> page = req.store().page(key);
            return page == null ? Reply.error(404, "页面不存在") : Reply.html(render(page));
        };
    }

    @SuppressWarnings("unchecked")
    static String render(Map<String, Object> page) {
        String title = escape(Records.str(page, "title"));
        StringBuilder html = new StringBuilder();
        html.append("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">")
                .append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">")
                .append("<title>").append(title).append("</title>")
                .append("<style>body{font-family:sans-serif;font-size:15px;line-height:1.6;margin:16px;color:#333}")
                .append("h3{text-align:center}</style></head>\n<body>\n<h3>").append(title).append("</h3>\n");
        Object paragraphs = page.get("paragraphs");
        if (paragraphs instanceof List) {
            for (Object p : (List<Object>) paragraphs) {
                html.append("<p>").append(escape(String.valueOf(p))).append("</p>\n");
            }
        }
        return html.append("</body></html>\n").toString();
    }

    private static String escape(String s) {
        if (s == null) {
            return "";
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
