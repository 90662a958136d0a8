package com.selvovel.glass3.platform;

// Outcome of a firmware update.
interface IUpdateFirmWareListener {
    void onSuccess();
    void onError(int code);
}
