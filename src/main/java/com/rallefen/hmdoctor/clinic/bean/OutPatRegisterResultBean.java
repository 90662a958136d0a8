package com.rallefen.hmdoctor.clinic.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

/**
 * xUtils builds this response with RallefenParser. outPatRegister is null, not an empty list, when
 * never set. The setter keeps the caller's list itself.
 */
@HttpResponse(parser = RallefenParser.class)
public class OutPatRegisterResultBean extends ReturnBase{

    private List<OutPatRegisterBean> outPatRegister;

    public List<OutPatRegisterBean> getOutPatRegister() {
        return outPatRegister;
    }

    public void setOutPatRegister(List<OutPatRegisterBean> outPatRegister) {
        this.outPatRegister = outPatRegister;
    }
}
