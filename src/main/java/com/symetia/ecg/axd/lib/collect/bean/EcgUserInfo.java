/*
 * Bundles the person's details so they can cross screens as a Parcelable. The no-argument
 * constructor leaves every String null and pacemakerInd 0, and values are filled through setters;
 * the Parcel constructor reads the nine fields back in exactly the order writeToParcel writes
 * them.
 */
package com.symetia.ecg.axd.lib.collect.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The person an ECG is collected for. Handed between the collect, upload and playback screens
 * under the extra "ecg_user_info"; its fields become the form fields of the upload (user_name, sex,
 * birthday, phone_number, app_user_id, pacemaker_ind). appEcgId is the caller's own record id,
 * physSign the physical condition text and pacemakerInd 0/1 (pacemaker fitted).
 */
public class EcgUserInfo implements Parcelable {
    private String name;
    private String sex;
    private String birthday;
    private String phoneNumber;
    private String userId;
    /**
     * Stored as plain text like the other strings; nothing here checks its form.
     */
    private String idCard;
    private String appEcgId;
    private String physSign;
    /**
     * An int rather than a flag type, so the setter accepts any value; when never set it reads 0.
     */
    private int pacemakerInd;

    public EcgUserInfo() {
    }

    protected EcgUserInfo(Parcel in) {
        name = in.readString();
        sex = in.readString();
        birthday = in.readString();
        phoneNumber = in.readString();
        userId = in.readString();
        idCard = in.readString();
        appEcgId = in.readString();
        physSign = in.readString();
        // The only int in the parcel and its last value: it must stay after the eight strings on
        // both the write and the read side, or every field after a change is misread.
        pacemakerInd = in.readInt();
    }

    /**
     * Required by Android under this exact public static name to rebuild objects from a Parcel.
     */
    public static final Creator<EcgUserInfo> CREATOR = new Creator<EcgUserInfo>() {
        @Override
        public EcgUserInfo createFromParcel(Parcel in) {
            return new EcgUserInfo(in);
        }

        @Override
        public EcgUserInfo[] newArray(int size) {
            return new EcgUserInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here is the format the Parcel constructor expects; a null String is written
        // so that readString returns null for it.
        dest.writeString(name);
        dest.writeString(sex);
        dest.writeString(birthday);
        dest.writeString(phoneNumber);
        dest.writeString(userId);
        dest.writeString(idCard);
        dest.writeString(appEcgId);
        dest.writeString(physSign);
        dest.writeInt(pacemakerInd);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public String getAppEcgId() {
        return appEcgId;
    }

    public void setAppEcgId(String appEcgId) {
        this.appEcgId = appEcgId;
    }

    public String getPhysSign() {
        return physSign;
    }

    public void setPhysSign(String physSign) {
        this.physSign = physSign;
    }

    public int getPacemakerInd() {
        return pacemakerInd;
    }

    public void setPacemakerInd(int pacemakerInd) {
        this.pacemakerInd = pacemakerInd;
    }
}
