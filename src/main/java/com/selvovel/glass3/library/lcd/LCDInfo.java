/*
 * Carries a snapshot of screen state in public fields (power, automatic backlight, manual level
 * and display mode) and moves it across Android Parcels.
 */
package com.selvovel.glass3.library.lcd;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * lcd状态类.
 */
public class LCDInfo implements Parcelable {
    /** LCD 开关: true (on) 或 false (off) */
    public boolean open;
    /** 是否启动自动背光亮度调整。 */
    public boolean backLightAuto;
    /** 手动调整背光亮度的水平。可以在{@link LCD#getLCDInfo(SyncLCDInfoListener)}后得到.
     */
    public int level;

    /**
     * 显示内容的格式
     */
    public int displayMode;

    public LCDInfo(boolean open, boolean backLightAuto, int level, int displayMode) {
        this.open = open;
        this.backLightAuto = backLightAuto;
        this.level = level;
        this.displayMode = displayMode;
    }

    @Override
    public String toString() {
        return "LCDInfo{" +
                "open=" + open +
                ", backLightAuto=" + backLightAuto +
                ", level=" + level +
                ", displayMode=" + displayMode +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each boolean is written as one byte, 1 for true and 0 for false. The Parcel constructor
        // treats any nonzero byte as true.
        dest.writeByte(this.open ? (byte) 1 : (byte) 0);
        dest.writeByte(this.backLightAuto ? (byte) 1 : (byte) 0);
        dest.writeInt(this.level);
        dest.writeInt(this.displayMode);
    }
    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * Must read in the same order writeToParcel writes: open, backLightAuto, level, displayMode. A
     * mismatch would shift the bytes into the wrong fields.
     */
    protected LCDInfo(Parcel in) {
        this.open = in.readByte() != 0;
        this.backLightAuto = in.readByte() != 0;
        this.level = in.readInt();
        this.displayMode = in.readInt();
    }

    /**
     * Android finds this field by the name CREATOR. Both overrides only forward to readFrom and
     * arrayOf.
     */
    public static final Creator<LCDInfo> CREATOR = new Creator<LCDInfo>() {
        @Override
        public LCDInfo createFromParcel(Parcel in) {
            return readFrom(in);
        }

        @Override
        public LCDInfo[] newArray(int size) {
            return arrayOf(size);
        }

        public LCDInfo readFrom(Parcel in) {
            return new LCDInfo(in);
        }

        public LCDInfo[] arrayOf(int len) {
            return new LCDInfo[len];
        }
    };
}
