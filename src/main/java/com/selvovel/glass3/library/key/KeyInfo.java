/*
 * An immutable pair of a key number and its status that can travel through an Android Parcel as
 * two ints.
 */
package com.selvovel.glass3.library.key;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 多个KEY的状态信息。
 */
public class KeyInfo implements Parcelable {
    /** 按键编号。 */
    private int number;

    /** 按键状态。 */
    private int status;

    /**
     * 创建多个KEY的状态信息
     * @param number 按钮编号
     * @param status 按钮状态
     */
    public KeyInfo(int number, int status) {
        this.number = number;
        this.status = status;
    }

    /**
     * Reads the ints in the order writeToParcel writes them, number then status. Changing either
     * side alone would swap the two fields on the receiving end.
     */
    public KeyInfo(Parcel in) {
        number = in.readInt();
        status = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(number);
        dest.writeInt(status);
    }

    /**
     * 获得按钮编号
     * @return 按钮编号
     */
    public int getNumber() {
        return number;
    }

    /**
     * 获得按钮状态
     * @return 按钮状态
     */
    public int getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return "KeyInfo{" +
                " number=" + number +
                ", status=" + status +
                '}';
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * Android looks up a Parcelable's static CREATOR field by that name. createFromParcel and
     * newArray only forward to readFrom and arrayOf.
     */
    public static final Creator<KeyInfo> CREATOR = new Creator<KeyInfo>() {
        @Override
        public KeyInfo createFromParcel(Parcel in) {
            return readFrom(in);
        }

        @Override
        public KeyInfo[] newArray(int size) {
            return arrayOf(size);
        }

        public KeyInfo readFrom(Parcel in) {
            return new KeyInfo(in);
        }

        public KeyInfo[] arrayOf(int len) {
            return new KeyInfo[len];
        }
    };
}
