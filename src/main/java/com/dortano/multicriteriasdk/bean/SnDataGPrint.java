/*
 * Record of one print attempt: a success flag and a message on top of the base fields, parcelled
 * after them.
 */
package com.dortano.multicriteriasdk.bean;

import android.os.Parcel;

/**
 * 标签打印结果
 */
public class SnDataGPrint extends BaseDetectionData {

    /**
     * Defaults to false, so a record built with the no-arg constructor reads as not successful
     * until setStatus is called.
     */
    private boolean status;
    private String msg;

    public SnDataGPrint() {
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The flag is written as one byte, 1 or 0, before msg; the Parcel constructor reads it
        // back as true for any non-zero byte in the same position.
        dest.writeByte(this.status ? (byte) 1 : (byte) 0);
        dest.writeString(this.msg);
    }

    protected SnDataGPrint(Parcel in) {
        super(in);
        this.status = in.readByte() != 0;
        this.msg = in.readString();
    }

    public static final Creator<SnDataGPrint> CREATOR = new Creator<SnDataGPrint>() {
        @Override
        public SnDataGPrint createFromParcel(Parcel source) {
            return new SnDataGPrint(source);
        }

        @Override
        public SnDataGPrint[] newArray(int size) {
            return new SnDataGPrint[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "SnDataGPrint{" +
                "status=" + status + ", " +
                "msg=" + msg +
                ", testTime=" + testTime + ", mac=" + mac + "}";
    }
}
