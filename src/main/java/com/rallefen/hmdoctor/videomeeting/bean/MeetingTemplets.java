/*
 * Response body for the template request, parsed by RallefenParser on top of the fields of
 * ReturnBase.
 */
package com.rallefen.hmdoctor.videomeeting.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

/**
 * 获取会议模板返回数据
 */

@HttpResponse(parser = RallefenParser.class)
public class MeetingTemplets extends ReturnBase {
    /**
     * The list of templates; null when the response does not include it.
     */
    private List<MeetingModel> models;
    /**
     * A single meeting detail held apart from models; either field may be null depending on the
     * response.
     */
    private MeetingDetailBean model;

    public List<MeetingModel> getModels() {
        return models;
    }

    public void setModels(List<MeetingModel> models) {
        this.models = models;
    }

    public MeetingDetailBean getModel() {
        return model;
    }

    public void setModel(MeetingDetailBean model) {
        this.model = model;
    }
}
