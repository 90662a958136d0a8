package com.symetia.ecg.axd.lib.upload.otherTools;

import com.symetia.ecg.axd.lib.upload.bean.UploadEcgResponse;

/**
 * Result of uploading one ECG file: success, the raw server answer ("" on a network failure) and
 * the parsed response (null unless successful).
 */
public interface UploadEcgResult {
    void uploadResult(boolean success, String responseJson, UploadEcgResponse response);
}
