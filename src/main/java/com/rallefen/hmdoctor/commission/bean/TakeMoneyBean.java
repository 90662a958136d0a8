/*
 * Extends ReturnBase with a single takeoutId string, read and written only through its getter and
 * setter.
 */
package com.rallefen.hmdoctor.commission.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;

public class TakeMoneyBean extends ReturnBase {
    private String takeoutId;

    public String getTakeoutId() {
        return takeoutId;
    }

    public void setTakeoutId(String takeoutId) {
        this.takeoutId = takeoutId;
    }
}
