/*
 * Holds a ReturnBase response extended with a description string, an indate string and an int
 * count; the annotation routes parsing through RallefenParser like the other response beans.
 */
package com.rallefen.hmdoctor.ecg.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = RallefenParser.class)
public class QueryRezidueECGBean extends ReturnBase {

    private String desc;
    private String indate;
    /**
     * Defaults to 0 when never set, so an absent count cannot be told apart from zero.
     */
    private int rezidueCount;

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getIndate() {
        return indate;
    }

    public void setIndate(String indate) {
        this.indate = indate;
    }

    public int getRezidueCount() {
        return rezidueCount;
    }

    public void setRezidueCount(int rezidueCount) {
        this.rezidueCount = rezidueCount;
    }
}
