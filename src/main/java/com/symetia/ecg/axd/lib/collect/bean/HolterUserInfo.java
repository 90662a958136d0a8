package com.symetia.ecg.axd.lib.collect.bean;

import java.io.Serializable;

/**
 * The person a Holter recording is made for (extra "ecg_holter_user_info"): name, sex ("1" male)
 * and birthday (yyyy-MM-dd).
 */
public class HolterUserInfo implements Serializable {
    private String userName;
    private String sex;
    private String birthday;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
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
}
