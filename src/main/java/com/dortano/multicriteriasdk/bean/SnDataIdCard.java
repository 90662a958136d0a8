/*
 * Holds identity-card fields taken from an instrument and moves them between Android components as
 * a Parcelable. writeToParcel writes the inherited base fields first, then this class's six
 * fields, and the Parcel constructor, reached through CREATOR, reads them back in that same order.
 */
package com.dortano.multicriteriasdk.bean;

import android.os.Parcel;

/**
 * 身份证信息
 */
public class SnDataIdCard extends BaseDetectionData {

    private String name;
    private int sex;
    private int age;
    private String birthday;
    private String idCard;
    private String address;

    public SnDataIdCard() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base part goes first because the Parcel constructor calls super(in) before reading
        // these fields; changing the order here without changing it there shifts every later
        // value.
        super.writeToParcel(dest, flags);
        dest.writeString(this.name);
        dest.writeInt(this.sex);
        dest.writeInt(this.age);
        dest.writeString(this.birthday);
        dest.writeString(this.idCard);
        dest.writeString(this.address);
    }

    /**
     * Reads in exactly the order writeToParcel wrote: base fields, then name, sex, age, birthday,
     * idCard, address; a String written as null reads back as null.
     */
    protected SnDataIdCard(Parcel in) {
        super(in);
        this.name = in.readString();
        this.sex = in.readInt();
        this.age = in.readInt();
        this.birthday = in.readString();
        this.idCard = in.readString();
        this.address = in.readString();
    }

    public static final Creator<SnDataIdCard> CREATOR = new Creator<SnDataIdCard>() {
        @Override
        public SnDataIdCard createFromParcel(Parcel source) {
            return new SnDataIdCard(source);
        }

        @Override
        public SnDataIdCard[] newArray(int size) {
            return new SnDataIdCard[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public String toString() {
        // Also prints the inherited testTime and mac, so one log line shows the whole record.
        return "SnDataIdCard{" +
                "name=" + name + ", " +
                "sex=" + sex + ", " +
                "age=" + age + ", " +
                "birthday=" + birthday + ", " +
                "idCard=" + idCard + ", " +
                "address=" + address +
                ", testTime=" + testTime + ", mac=" + mac + "}";
    }
}
