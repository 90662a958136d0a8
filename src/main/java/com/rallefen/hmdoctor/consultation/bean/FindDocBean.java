/*
 * Decodes an expert search reply: the matching experts, the fee list in hzFees, and totalCount,
 * which is a String and must be parsed before arithmetic. The lists stay null if the reply omits
 * them; the sample shows both empty and a count of 0.
 */
package com.rallefen.hmdoctor.consultation.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import java.util.ArrayList;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = RallefenParser.class)
public class FindDocBean extends ReturnBase {

    /**
     * experts : []
     * hzFees : []
     * totalCount : 0
     */

    private ArrayList<Experts> experts;
    private ArrayList<ExpertFee> hzFees;
    private String totalCount;

    public ArrayList<Experts> getExperts() {
        return experts;
    }

    public void setExperts(ArrayList<Experts> experts) {
        this.experts = experts;
    }

    public ArrayList<ExpertFee> getHzFees() {
        return hzFees;
    }

    public void setHzFees(ArrayList<ExpertFee> hzFees) {
        this.hzFees = hzFees;
    }

    public String getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(String totalCount) {
        this.totalCount = totalCount;
    }

}
