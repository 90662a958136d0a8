/*
 * Models a support center response: totalCount and telNo as strings plus a list of
 * SupportCenterItem records under recs, read by xUtils through RallefenParser.
 */
package com.rallefen.hmdoctor.main.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import java.util.ArrayList;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = RallefenParser.class)
public class SupportCenterBean extends ReturnBase {

    /**
     * The count is kept as a string, so callers must parse it before doing arithmetic.
     */
    private String totalCount; //医生被邀请总数量
    private String telNo;

    public String getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(String totalCount) {
        this.totalCount = totalCount;
    }

    public String getTelNo() {
        return telNo;
    }

    public void setTelNo(String telNo) {
        this.telNo = telNo;
    }

    /**
     * Null when the response has no recs; each entry is one SupportCenterItem.
     */
    private ArrayList<SupportCenterItem> recs;

    public ArrayList<SupportCenterItem> getRecs() {
        return recs;
    }

    public void setRecs(ArrayList<SupportCenterItem> recs) {
        this.recs = recs;
    }
}
