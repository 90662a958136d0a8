/*
 * Response bean read by RallefenParser that carries a single sendRecId string next to the
 * ReturnBase fields.
 */
package com.rallefen.hmdoctor.hospital.bean;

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
