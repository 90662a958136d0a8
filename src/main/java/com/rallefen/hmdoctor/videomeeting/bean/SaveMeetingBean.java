/*
 * Response to saving a meeting, parsed by RallefenParser, carrying the saved meeting's id as a
 * String alongside the ReturnBase fields.
 */
package com.rallefen.hmdoctor.videomeeting.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = RallefenParser.class)
public class SaveMeetingBean extends ReturnBase {
    private String vconId;
    public String getVconId() {
        return vconId;
    }
    public void setVconId(String vconId) {
        this.vconId = vconId;
    }
}
