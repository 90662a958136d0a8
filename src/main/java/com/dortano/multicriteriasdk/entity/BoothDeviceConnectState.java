/*
 * Wraps an integer connection state as a Parcelable and turns it into a Chinese label on demand.
 * The label in desc is derived from mState: getDesc rewrites it on every call, so a desc read from
 * a parcel is only kept until the first getDesc or toString call.
 */
package com.dortano.multicriteriasdk.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class BoothDeviceConnectState implements Parcelable {
    private int mState;

    private String desc;

    public BoothDeviceConnectState(int state){
        mState=state;
    }

    /**
     * Reads the fields in the same order writeToParcel writes them: the int first, then the
     * string.
     */
    protected BoothDeviceConnectState(Parcel in) {
        mState=in.readInt();
        desc=in.readString();
    }

    public static final Creator<BoothDeviceConnectState> CREATOR = new Creator<BoothDeviceConnectState>() {
        @Override
        public BoothDeviceConnectState createFromParcel(Parcel in) {
            return new BoothDeviceConnectState(in);
        }

        @Override
        public BoothDeviceConnectState[] newArray(int size) {
            return new BoothDeviceConnectState[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(mState);
        parcel.writeString(desc);
    }

    public int getState() {
        return mState;
    }


    /**
     * Maps 0 to 3 to not connected, connecting, connected and disconnecting. Any other value, such
     * as -1 or 7, gets the same label as 0, and the chosen label is stored into desc as a side
     * effect.
     */
    public String getDesc() {
        switch (mState){
            case 0:
               desc="未连接";
               break;
            case 1:
                desc="正在连接";
                break;
            case 2:
                desc="已连接";
                break;
            case 3:
                desc="正在断开";
                break;
            default:
                desc="未连接";
        }

        return desc;
    }

    @Override
    public String toString() {
        return "BoothDeviceConnectState{" +
                "mState=" + mState +
                ", desc='" + getDesc() + '\'' +
                '}';
    }
}
