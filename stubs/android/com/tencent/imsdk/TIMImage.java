// Stand-in for Tencent IM SDK (com.tencent.imsdk): one size of the picture in an image element. Here every size is
// backed by the local file the sender attached; getImage copies it to the path asked for.
package com.tencent.imsdk;

import java.util.UUID;

public class TIMImage {
    private final TIMImageType type;
    private final String sourcePath;
    private final String uuid;
    private final long size;
    private final long width;
    private final long height;

    TIMImage(TIMImageType type, String sourcePath, long size, long width, long height) {
        this.type = type;
        this.sourcePath = sourcePath;
        this.size = size;
        this.width = width;
        this.height = height;
        this.uuid = UUID.nameUUIDFromBytes((type + ":" + sourcePath + ":" + size).getBytes()).toString().replace("-", "");
    }

    public TIMImageType getType() {
        return type;
    }

    public String getUuid() {
        return uuid;
    }

    public long getSize() {
        return size;
    }

    public long getWidth() {
        return width;
    }

    public long getHeight() {
        return height;
    }

    /** Where the picture is kept (a local file path here, a download url in the vendor's service). */
    public String getUrl() {
        return sourcePath;
    }

    /** Saves the picture to path and reports on the main thread. */
    public void getImage(String path, TIMCallBack cb) {
        IMDispatch.copyFile(sourcePath, path, cb);
    }
}
