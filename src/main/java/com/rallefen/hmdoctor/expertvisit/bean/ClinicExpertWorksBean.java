package com.rallefen.hmdoctor.expertvisit.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import java.util.ArrayList;

import org.xutils.http.annotation.HttpResponse;

/**
 * Parsed by RallefenParser; works holds the same ExpertWorkPlan type as ClinicExpertBean and is null
 * when absent.
 */
@HttpResponse(parser = RallefenParser.class)
public class ClinicExpertWorksBean extends ReturnBase{

    private ArrayList<ExpertWorkPlan> works;

    public ArrayList<ExpertWorkPlan> getWorks() {
        return works;
    }

    public void setWorks(ArrayList<ExpertWorkPlan> works) {
        this.works = works;
    }
}
