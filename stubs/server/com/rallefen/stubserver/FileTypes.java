/*
 * Stand-in for the app's backend: content types of stored files, from the file name's extension
 * (the type the upload named is kept when the extension says nothing).
 */
package com.rallefen.stubserver;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

final class FileTypes {

    private static final Map<String, String> BY_EXT = new HashMap<>();

    static {
        String[] pairs = {
                "jpg", "image/jpeg", "jpeg", "image/jpeg", "png", "image/png", "gif", "image/gif",
                "bmp", "image/bmp", "webp", "image/webp", "mp4", "video/mp4", "3gp", "video/3gpp",
                "mov", "video/quicktime", "amr", "audio/amr", "mp3", "audio/mpeg", "wav", "audio/wav",
                "aac", "audio/aac", "spx", "audio/ogg", "pdf", "application/pdf", "txt", "text/plain",
                "html", "text/html", "doc", "application/msword", "xls", "application/vnd.ms-excel",
                "apk", "application/vnd.android.package-archive", "zip", "application/zip"};
        for (int i = 0; i < pairs.length; i += 2) {
            BY_EXT.put(pairs[i], pairs[i + 1]);
        }
    }

    private FileTypes() {
    }

    static String contentType(String fileName, String given) {
        if (fileName != null && fileName.lastIndexOf('.') >= 0) {
            String type = BY_EXT.get(fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT));
            if (type != null) {
                return type;
            }
        }
        return given == null || given.isEmpty() ? "application/octet-stream" : given;
    }
}
