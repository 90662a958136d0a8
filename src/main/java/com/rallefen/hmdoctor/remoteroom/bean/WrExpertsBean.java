/*
 * Response wrapper for the full list of ward round guidance, parsed by RallefenParser through the
 * HttpResponse annotation; the list is null when the response has none.
 */
package com.rallefen.hmdoctor.remoteroom.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import java.util.ArrayList;

import org.xutils.http.annotation.HttpResponse;

/**
 * 查房指导（所有指导）
 */
@HttpResponse(parser = RallefenParser.class)
public class WrExpertsBean extends ReturnBase {

    private ArrayList<WrExpertBean> wrExperts;

    public ArrayList<WrExpertBean> getWrExperts() {
        return wrExperts;
    }

    public void setWrExperts(ArrayList<WrExpertBean> wrExperts) {
        this.wrExperts = wrExperts;
    }
}
