/*
 * Stand-in for com.selvovel.support.logger (a "pretty" logcat printer): the log format settings.
 * build() makes the settings the ones LogPrinter uses.
 */
package com.selvovel.support.logger;

public final class PrettyLogger {
    final String tag;
    final boolean showThreadInfo;
    final int methodCount;
    final int methodOffset;

    private PrettyLogger(Builder builder) {
        this.tag = builder.tag == null || builder.tag.isEmpty() ? "PRETTY_LOGGER" : builder.tag;
        this.showThreadInfo = builder.showThreadInfo;
        this.methodCount = Math.max(0, builder.methodCount);
        this.methodOffset = Math.max(0, builder.methodOffset);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private String tag = "PRETTY_LOGGER";
        private boolean showThreadInfo = true;
        private int methodCount = 2;
        private int methodOffset = 0;

        private Builder() {
        }

        public Builder tag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder showThreadInfo(boolean showThreadInfo) {
            this.showThreadInfo = showThreadInfo;
            return this;
        }

        /** How many caller frames to print with each message. */
        public Builder methodCount(int methodCount) {
            this.methodCount = methodCount;
            return this;
        }

        /** How many caller frames to skip (e.g. the app's own logging wrapper). */
        public Builder methodOffset(int methodOffset) {
            this.methodOffset = methodOffset;
            return this;
        }

        /** Builds without making the settings current (LogPrinter's defaults). */
        PrettyLogger build0() {
            return new PrettyLogger(this);
        }

        public PrettyLogger build() {
            PrettyLogger logger = new PrettyLogger(this);
            LogPrinter.setConfig(logger);
            return logger;
        }
    }
}
