package com.symetia.ecg.axd.lib.playback.others;

import com.symetia.ecg.axd.lib.playback.bean.PlaybackServerBean;

/**
 * Answer of the "sdk.ecg_data" request: success, raw answer, and the parsed record (null unless
 * successful).
 */
public interface PlaybackServerResponseResult {
    void result(boolean successful, String responseString, PlaybackServerBean bean);
}
