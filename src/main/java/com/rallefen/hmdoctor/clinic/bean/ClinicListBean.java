package com.rallefen.hmdoctor.clinic.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import java.util.ArrayList;

import org.xutils.http.annotation.HttpResponse;

/**
 * Clinic list response parsed by RallefenParser. The records field holds the returned clinic
 * entries.
 */
@HttpResponse(parser = RallefenParser.class)
public class ClinicListBean extends ReturnBase {
    private ArrayList<ClinicBean> records;

    public ArrayList<ClinicBean> getRecords() {
        return records;
    }

    public void setRecords(ArrayList<ClinicBean> records) {
        this.records = records;
    }
}
