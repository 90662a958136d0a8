package com.selvovel.glass3.library.boot;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Firmware of the glasses: its version number, the project name (its first three letters name the
 * model, e.g. "R10" or "G26") and the build id in hex.
 */
public class FirmwareInfo implements Parcelable {
    public int version;
    public String projectName;
    public String build;

    public FirmwareInfo(int version, String projectName, String build) {
        this.version = version;
        this.projectName = projectName;
        this.build = build;
    }

    protected FirmwareInfo(Parcel in) {
        version = in.readInt();
        projectName = in.readString();
        build = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(version);
        dest.writeString(projectName);
        dest.writeString(build);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FirmwareInfo> CREATOR = new Creator<FirmwareInfo>() {
        @Override
        public FirmwareInfo createFromParcel(Parcel in) {
            return new FirmwareInfo(in);
        }

        @Override
        public FirmwareInfo[] newArray(int size) {
            return new FirmwareInfo[size];
        }
    };

    @Override
    public String toString() {
        return "FirmwareInfo{version=" + version + ", projectName=" + projectName + ", build=" + build + "}";
    }
}
