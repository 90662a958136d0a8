// Stand-in for Tencent IM SDK (com.tencent.imsdk): a voice part of a message, built from a local recording.
package com.tencent.imsdk;

import java.io.File;
import java.util.UUID;

public class TIMSoundElem extends TIMElem {
    private String path = "";
    private long duration;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path == null ? "" : path;
    }

    /** Length of the recording in seconds. */
    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getDataSize() {
        return new File(path).length();
    }

    public String getUuid() {
        return UUID.nameUUIDFromBytes(("sound:" + path).getBytes()).toString().replace("-", "");
    }

    /** Saves the recording to path and reports on the main thread. */
    public void getSoundToFile(String path, TIMCallBack cb) {
        IMDispatch.copyFile(this.path, path, cb);
    }

    @Override
    public TIMElemType getType() {
        return TIMElemType.Sound;
    }
}
