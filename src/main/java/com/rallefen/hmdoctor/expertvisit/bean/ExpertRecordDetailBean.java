/*
 * Parsed response that pairs one visit record with its list of attached material. It reuses
 * ClinicRegDetailBean for the record and ConsulationDatasBean.ConBeanzlBean for each list entry
 * instead of declaring its own types. Both fields start null, so check them before use.
 */
package com.rallefen.hmdoctor.expertvisit.bean;

import com.rallefen.hmdoctor.clinic.bean.ClinicRegDetailBean;
import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;
import com.rallefen.hmdoctor.consultation.bean.ConsulationDatasBean;

import java.util.ArrayList;

import org.xutils.http.annotation.HttpResponse;

/**
 * 专家就诊记录
 */
@HttpResponse(parser = RallefenParser.class)
public class ExpertRecordDetailBean extends ReturnBase {
    private ClinicRegDetailBean rec;  // 就诊信息
    private ArrayList<ConsulationDatasBean.ConBeanzlBean> conBeanzl;  // 资料列表

    public ClinicRegDetailBean getRec() {
        return rec;
    }

    public void setRec(ClinicRegDetailBean rec) {
        this.rec = rec;
    }

    public ArrayList<ConsulationDatasBean.ConBeanzlBean> getConBeanzl() {
        return conBeanzl;
    }

    public void setConBeanzl(ArrayList<ConsulationDatasBean.ConBeanzlBean> conBeanzl) {
        this.conBeanzl = conBeanzl;
    }
}
