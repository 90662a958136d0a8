/*
 * Carries one int, resultFlag (sample value 1), from a response parsed by xUtils through
 * RallefenParser; a missing key leaves it 0.
 */
package com.rallefen.hmdoctor.main.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = RallefenParser.class)
public class SaveWechatTelNoBean extends ReturnBase {

    /**
     * resultFlag : 1
     */

    private int resultFlag;

    public int getResultFlag() {
        return resultFlag;
    }

    public void setResultFlag(int resultFlag) {
        this.resultFlag = resultFlag;
    }
}
