/*
 * Response bean that adds one int flag to the common status fields; its values are interpreted by
 * callers, not here.
 */
package com.rallefen.hmdoctor.common.bean;

import com.rallefen.hmdoctor.common.request.RallefenParser;
import org.xutils.http.annotation.HttpResponse;

/**
 * 带状态标记flag的返回
 */
@HttpResponse(parser = RallefenParser.class)
public class StatusBean extends ReturnBase {
    private int flag;

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }
}
