/*
 * Response object that xUtils fills through RallefenParser; besides the fields ReturnBase holds,
 * it carries one string, sendRecId, with no checks or defaults.
 */
package com.rallefen.hmdoctor.hospitalnew.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = RallefenParser.class)
public class ChooserServiceSendBean extends ReturnBase {

    private String sendRecId;

    public String getSendRecId() {
        return sendRecId;
    }

    public void setSendRecId(String sendRecId) {
        this.sendRecId = sendRecId;
    }
}
