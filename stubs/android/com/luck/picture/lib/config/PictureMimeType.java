/*
 * Stand-in for PictureSelector (com.luck.picture.lib, v2 fork): media kind selectors.
 */
package com.luck.picture.lib.config;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

public final class PictureMimeType {

    private PictureMimeType() {
    }

    /** Images and videos. */
    public static int ofAll() {
        return PictureConfig.TYPE_ALL;
    }

    /** Images only. */
    public static int ofImage() {
        return PictureConfig.TYPE_IMAGE;
    }

    /**
     * Mime type for a file path judged from its extension, e.g. "/a/b.mp4" gives "video/mp4";
     * null when the extension is unknown.
     */
    public static String fromPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        int dot = path.lastIndexOf('.');
        if (dot < 0 || dot == path.length() - 1) {
            return null;
        }
        String ext = path.substring(dot + 1).toLowerCase();
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        if (type == null) {
            type = java.net.URLConnection.guessContentTypeFromName(path);
        }
        return type;
    }
}
