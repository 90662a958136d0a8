package com.rallefen.hmdoctor.chat.beans;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import org.xutils.http.annotation.HttpResponse;

/**
 * Reply parsed by RallefenParser; zlCount stays 0 unless the reply sets it.
 */
@HttpResponse(parser = RallefenParser.class)
public class QueryBlzlCount extends ReturnBase {

    private  int zlCount;
    public int getZlCount() {
        return zlCount;
    }

    public void setZlCount(int zlCount) {
        this.zlCount = zlCount;
    }
}
