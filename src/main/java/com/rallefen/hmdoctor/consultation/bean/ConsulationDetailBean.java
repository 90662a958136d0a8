/*
 * Holds the consultation detail record and an int flag docIncluded, both decoded by RallefenParser
 * beside ReturnBase's status fields; conBeanxqinfo is public, so it can be reached directly as
 * well as through its accessors.
 */
package com.rallefen.hmdoctor.consultation.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import org.xutils.http.annotation.HttpResponse;

/**
 * 会诊详情
 */
@HttpResponse(parser = RallefenParser.class)
public class ConsulationDetailBean extends ReturnBase {

    public ConsulationDetailItem conBeanxqinfo;
    private int docIncluded;

    public ConsulationDetailItem getConBeanxqinfo() {
        return conBeanxqinfo;
    }

    public void setConBeanxqinfo(ConsulationDetailItem conBeanxqinfo) {
        this.conBeanxqinfo = conBeanxqinfo;
    }

    public int getDocIncluded() {
        return docIncluded;
    }

    public void setDocIncluded(int docIncluded) {
        this.docIncluded = docIncluded;
    }

}
