/*
 * Holds the waiting-patient reply for the expert clinic room, with today's and total visit counts
 * and the current patient's material count; @HttpResponse has xUtils build it with RallefenParser.
 */
package com.rallefen.hmdoctor.expertvisit.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import java.util.ArrayList;

import org.xutils.http.annotation.HttpResponse;

/**
 * 专家诊室待接诊患者列表（queryWaitVisitRecs）
 */
@HttpResponse(parser = RallefenParser.class)
public class SickBean extends ReturnBase {
    /**
     * No initializer, so it is null until the parser or setRegRecs sets it.
     */
    private ArrayList<SickItem> regRecs;  // 待接诊患者，第一个为当前患者
    /**
     * Both counts are Strings, kept as given with no arithmetic done here.
     */
    private String todayRecCount;  // 当日接诊数
    private String totalCount;  // 总计接诊数
    /**
     * An int, so it reads 0 when the reply leaves it out.
     */
    private int zlCount;  // 当前患者的资料数

    public ArrayList<SickItem> getRegRecs() {
        return regRecs;
    }

    public void setRegRecs(ArrayList<SickItem> regRecs) {
        this.regRecs = regRecs;
    }

    public String getTodayRecCount() {
        return todayRecCount;
    }

    public void setTodayRecCount(String todayRecCount) {
        this.todayRecCount = todayRecCount;
    }

    public String getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(String totalCount) {
        this.totalCount = totalCount;
    }

    public int getZlCount() {
        return zlCount;
    }

    public void setZlCount(int zlCount) {
        this.zlCount = zlCount;
    }
}
