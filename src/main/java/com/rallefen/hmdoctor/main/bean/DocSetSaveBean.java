/*
 * Parsed response to a save, returning a docsetId String with the same name and type as
 * DocSetsBean.docsetId. RallefenParser fills it via xUtils.
 */
package com.rallefen.hmdoctor.main.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import org.xutils.http.annotation.HttpResponse;

/**
 * 员工保存
 */
@HttpResponse(parser = RallefenParser.class)
public class DocSetSaveBean extends ReturnBase {

    private String docsetId;

    public String getDocsetId() {
        return docsetId;
    }

    public void setDocsetId(String docsetId) {
        this.docsetId = docsetId;
    }
}
