/*
 * Stand-in for FastBle (com.clj.fastble, 2.3.x API): scan settings.
 */
package com.clj.fastble.scan;

public class BleScanRuleConfig {
    public static final long DEFAULT_SCAN_TIME = 10000;

    private boolean mAutoConnect = false;
    private long mScanTimeOut = DEFAULT_SCAN_TIME;

    /** Whether connections are made with autoConnect (the system reconnects by itself). */
    public boolean isAutoConnect() {
        return mAutoConnect;
    }

    /** Milliseconds after which a scan stops; 0 or less scans until cancelScan. */
    public long getScanTimeOut() {
        return mScanTimeOut;
    }

    public static class Builder {
        private boolean mAutoConnect = false;
        private long mTimeOut = DEFAULT_SCAN_TIME;

        public Builder setAutoConnect(boolean autoConnect) {
            this.mAutoConnect = autoConnect;
            return this;
        }

        public Builder setScanTimeOut(long timeOut) {
            this.mTimeOut = timeOut;
            return this;
        }

        public BleScanRuleConfig build() {
            BleScanRuleConfig config = new BleScanRuleConfig();
            config.mAutoConnect = mAutoConnect;
            config.mScanTimeOut = mTimeOut;
            return config;
        }
    }
}
