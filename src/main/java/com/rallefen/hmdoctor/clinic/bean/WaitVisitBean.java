package com.rallefen.hmdoctor.clinic.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import java.util.ArrayList;

import org.xutils.http.annotation.HttpResponse;

/**
 * Booked patients of the doctor (queryBookPatients), one page in waitRecs.
 */
@HttpResponse(parser = RallefenParser.class)
public class WaitVisitBean extends ReturnBase {
    private ArrayList<WaitVisitItem> waitRecs;

    public ArrayList<WaitVisitItem> getWaitRecs() {
        return waitRecs;
    }

    public void setWaitRecs(ArrayList<WaitVisitItem> waitRecs) {
        this.waitRecs = waitRecs;
    }

    /**
     * One booked patient. Its fields are those of the registration record, RegisterBInfo.RecBean.
     */
    public static class WaitVisitItem extends RegisterBInfo.RecBean {
    }
}
