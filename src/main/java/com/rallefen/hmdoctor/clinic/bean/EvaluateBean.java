package com.rallefen.hmdoctor.clinic.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import org.xutils.http.annotation.HttpResponse;

/**
 * xUtils builds this response with RallefenParser. evaluate stays null until set.
 */
@HttpResponse(parser = RallefenParser.class)
public class EvaluateBean extends ReturnBase {
    private EvaluateItem evaluate;

    public EvaluateItem getEvaluate() {
        return evaluate;
    }

    public void setEvaluate(EvaluateItem evaluate) {
        this.evaluate = evaluate;
    }
}
