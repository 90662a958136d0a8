package com.selvovel.glass3.core.camera;

// Recording state reports.
interface IUVCServiceRecordCallback {
    void onRecordPrepared();
    void onRecordStopped();
    void onRecordError(int code);
    void onRecordPaused();
    void onRecordResume();
}
