package com.selvovel.glass3.library.boot;

/** Progress and result of a firmware upgrade, reported by the boot loader. */
public interface IBootUpgradeCallback {
    void onUpgradeCallback(int code, int progress);
}
