/*
 * Response that carries one String noteModeId beside ReturnBase's fields; its type matches
 * NoticeDetailBean but not the int ids in MineNoticeListBean.
 */
package com.rallefen.hmdoctor.hospitalnew.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = RallefenParser.class)
public class SaveNoticeBean extends ReturnBase {
    private String noteModeId;

    public String getNoteModeId() {
        return noteModeId;
    }

    public void setNoteModeId(String noteModeId) {
        this.noteModeId = noteModeId;
    }
}
