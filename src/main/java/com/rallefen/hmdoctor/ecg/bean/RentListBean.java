/*
 * Response bean that carries a list of RentRecsBean rows, one RentDetailBean record and an int
 * deadline. Nothing requires any of them to be present, so the object fields may be null and
 * deadline reads 0 when absent.
 */
package com.rallefen.hmdoctor.ecg.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = RallefenParser.class)
public class RentListBean extends ReturnBase {

    private List<RentRecsBean> rentRecs;

    private RentDetailBean rentRec;

    private int deadline;

    public List<RentRecsBean> getRentRecs() {
        return rentRecs;
    }

    public void setRentRecs(List<RentRecsBean> rentRecs) {
        this.rentRecs = rentRecs;
    }

    public RentDetailBean getRentRec() {
        return rentRec;
    }

    public void setRentRec(RentDetailBean rentRec) {
        this.rentRec = rentRec;
    }

    public int getDeadline() {
        return deadline;
    }

    public void setDeadline(int deadline) {
        this.deadline = deadline;
    }
}
