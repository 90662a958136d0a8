/*
 * Carries a detection status from a fixed enum plus a free-form Bundle of extra values, and
 * parcels both so they can be passed between Android components. The status travels as its enum
 * ordinal, with -1 meaning null, and the reading constructor maps the ordinal back through
 * values(), so writer and reader depend on the same order of constants.
 */
package com.dortano.multicriteriasdk.entity;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class DeviceDetectionState implements Parcelable {
    /**
     * 检测状态
     */
    private DetectionStateEnum status;
    /**
     * Starts as an empty Bundle, so getExtraData never returns null for objects made with the
     * public constructors; the getter returns this same instance, so callers add values to it in
     * place.
     */
    private Bundle extraData = new Bundle();/** 额外数据保存 */

    public DeviceDetectionState() {
    }


    protected DeviceDetectionState(Parcel in) {
        int tmpStatus = in.readInt();
        // Reordering or inserting enum constants changes what an ordinal that was already written
        // means, and an ordinal past the end of values() throws ArrayIndexOutOfBoundsException.
        this.status = tmpStatus == -1 ? null : DetectionStateEnum.values()[tmpStatus];
        this.extraData = in.readBundle();
    }

    public DeviceDetectionState(DetectionStateEnum state) {
        this.status = state;
    }

    public void setStatus(DetectionStateEnum status) {
        this.status = status;
    }


    public static final Creator<DeviceDetectionState> CREATOR = new Creator<DeviceDetectionState>() {
        @Override
        public DeviceDetectionState createFromParcel(Parcel in) {
            return new DeviceDetectionState(in);
        }

        @Override
        public DeviceDetectionState[] newArray(int size) {
            return new DeviceDetectionState[size];
        }
    };


    @Override
    public int describeContents() {
        return 0;
    }


    public Bundle getExtraData() {
        return extraData;
    }

    @Override
    public String toString() {
        return "DeviceDetectionState{" +
                "status=" + status +
                ", extraData=" + extraData +
                '}';
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.status == null ? -1 : this.status.ordinal());
        parcel.writeBundle(this.extraData);
    }

    /**
     * Only the ordinal is parcelled; the public status and statusDes fields are printed by
     * toString and play no part in parcelling.
     */
    public enum DetectionStateEnum {
        STATE_BLOOD_SPARKLING(1, "滴血闪烁"),
        STATE_START_TEST(2, "开始检测"),
        STATE_CONNECTION_SUCCESS(3, "连接正常"),
        STATE_TIME_SET_SUCCESS(4, "时间设置成功"),

        STATE_CLEAN_HISTORY_DATA_SUCCESS(5, "清除历史数据成功"),
        STATE_CLEAN_HISTORY_DATA_FAIL(6, "清除历史数据失败"),
        STATE_NO_HISTORY_DATA(7, "历史数据为空"),

        STATE_DEVICE_ERROR(7, "仪器错误"),
        STATE_SHUTDOWN(8, "仪器关机"),
        DEVICEINFO_UPDATE(9,"设备信息更新");

        public final int status;
        public final String statusDes;

        DetectionStateEnum(int status, String statusDes) {
            this.status = status;
            this.statusDes = statusDes;
        }

        @Override
        public String toString() {
            return "DetectionStateEnum{" +
                    "status=" + status +
                    ", statusDes='" + statusDes + '\'' +
                    '}';
        }

    }


}
