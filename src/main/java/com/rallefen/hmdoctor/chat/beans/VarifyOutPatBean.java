/*
 * Response bean parsed by RallefenParser; its one flag, result, is false unless the response sets
 * it.
 */
package com.rallefen.hmdoctor.chat.beans;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import org.xutils.http.annotation.HttpResponse;

/**
 * varifyOutpatStatus 的返回：result 为 true 时提醒仍然有效，需要弹出
 */
@HttpResponse(parser = RallefenParser.class)
public class VarifyOutPatBean extends ReturnBase {

    private boolean result;

    public boolean isResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }
}
