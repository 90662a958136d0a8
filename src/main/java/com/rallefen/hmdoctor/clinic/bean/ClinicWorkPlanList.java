/*
 * Response bean built by RallefenParser that adds the list of ClinicWorkPlan entries to
 * ReturnBase.
 */
package com.rallefen.hmdoctor.clinic.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import java.util.ArrayList;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = RallefenParser.class)
public class ClinicWorkPlanList extends ReturnBase {
    /**
     * 班排列表
     */
    private ArrayList<ClinicWorkPlan> weekArrange;

    /**
     * Though named CurrWeekArrange, both accessors read and write the single weekArrange field,
     * handing over the list itself without copying.
     */
    public ArrayList<ClinicWorkPlan> getCurrWeekArrange() {
        return weekArrange;
    }

    public void setCurrWeekArrange(ArrayList<ClinicWorkPlan> currWeekArrange) {
        this.weekArrange = currWeekArrange;
    }
}
