/*
 * Holds the fields a Holter start request needs, as plain values with getters and setters. Nothing
 * is converted or checked here, so callers must store the year offsets and the other parts already
 * reduced to bytes.
 */
package com.symetia.ecg.axd.lib.collect.bean;

/**
 * What a recorder is told when a 24-hour (Holter) recording starts: the person's name, sex and
 * birth date (year counted from 1900) and the start time (year counted from 1980).
 */
public class PersonInfoFor24Hours {
    private String name;
    private byte sex;
    /**
     * Java bytes are signed: a birth year of 1985 is stored as 85, but an offset above 127 (2030
     * gives 130) comes back from the getter as -126 unless the reader masks it with 0xFF.
     */
    private byte birthYear;
    private byte birthMonth;
    private byte birthDay;
    /**
     * Offset from 1980, so a start in 2024 is stored as 44; the same signed-byte limit of 127
     * applies.
     */
    private byte year;
    private byte month;
    private byte day;
    /**
     * Stored exactly as given; a value such as 25 passes through because no range check is made.
     */
    private byte hour;
    private byte minute;
    private byte second;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public byte getSex() {
        return sex;
    }

    public void setSex(byte sex) {
        this.sex = sex;
    }

    public byte getBirthYear() {
        return birthYear;
    }

    public void setBirthYear(byte birthYear) {
        this.birthYear = birthYear;
    }

    public byte getBirthMonth() {
        return birthMonth;
    }

    public void setBirthMonth(byte birthMonth) {
        this.birthMonth = birthMonth;
    }

    public byte getBirthDay() {
        return birthDay;
    }

    public void setBirthDay(byte birthDay) {
        this.birthDay = birthDay;
    }

    public byte getYear() {
        return year;
    }

    public void setYear(byte year) {
        this.year = year;
    }

    public byte getMonth() {
        return month;
    }

    public void setMonth(byte month) {
        this.month = month;
    }

    public byte getDay() {
        return day;
    }

    public void setDay(byte day) {
        this.day = day;
    }

    public byte getHour() {
        return hour;
    }

    public void setHour(byte hour) {
        this.hour = hour;
    }

    public byte getMinute() {
        return minute;
    }

    public void setMinute(byte minute) {
        this.minute = minute;
    }

    public byte getSecond() {
        return second;
    }

    public void setSecond(byte second) {
        this.second = second;
    }
}
