package com.rallefen.hmdoctor.healthcare.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import java.util.ArrayList;

import org.xutils.http.annotation.HttpResponse;

/**
 * Parsed by RallefenParser. fees is null until set, so check it before iterating.
 */
@HttpResponse(parser = RallefenParser.class)
public class ServiceItemBean extends ReturnBase {
    private ArrayList<ServiceItem> fees;

    public ArrayList<ServiceItem> getFees() {
        return fees;
    }

    public void setFees(ArrayList<ServiceItem> fees) {
        this.fees = fees;
    }

}
