package com.selvovel.glass3.library.camera;

/** Camera settings read from the device. */
public interface ISyncCameraInfoListener {
    void getRoi(int lx, int ly, int rx, int ry);

    void getAntibanding(int anti);

    void getEc(int ec);

    void getAe(int ae);
}
