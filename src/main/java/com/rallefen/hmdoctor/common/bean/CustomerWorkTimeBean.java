/*
 * Response bean, parsed by RallefenParser per its annotation, that adds the customer service
 * working state and hours text to the common status fields.
 */
package com.rallefen.hmdoctor.common.bean;

import com.rallefen.hmdoctor.common.request.RallefenParser;

import org.xutils.http.annotation.HttpResponse;

/**
 * 客服工作时间：isWork为1表示当前在工作时间内，workTimeDesc为工作时间说明
 */
@HttpResponse(parser = RallefenParser.class)
public class CustomerWorkTimeBean extends ReturnBase {
    /**
     * An int, not a boolean, so callers compare it against 1.
     */
    private int isWork;
    private String workTimeDesc;

    public int getIsWork() {
        return isWork;
    }

    public void setIsWork(int isWork) {
        this.isWork = isWork;
    }

    public String getWorkTimeDesc() {
        return workTimeDesc;
    }

    public void setWorkTimeDesc(String workTimeDesc) {
        this.workTimeDesc = workTimeDesc;
    }
}
