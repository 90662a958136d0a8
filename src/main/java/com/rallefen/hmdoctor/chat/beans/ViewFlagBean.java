package com.rallefen.hmdoctor.chat.beans;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import org.xutils.http.annotation.HttpResponse;

/**
 * Reply parsed by RallefenParser; viewFlag stays 0 unless the reply sets it, so 0 must be handled as
 * a real value.
 */
@HttpResponse(parser = RallefenParser.class)
public class ViewFlagBean extends ReturnBase {

    private int viewFlag;

    public int getViewFlag() {
        return viewFlag;
    }

    public void setViewFlag(int viewFlag) {
        this.viewFlag = viewFlag;
    }
}
