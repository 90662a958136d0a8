package com.rallefen.hmdoctor.healthcare.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import java.util.ArrayList;

import org.xutils.http.annotation.HttpResponse;

/**
 * Parsed by RallefenParser. evidences is null until set, so check it before iterating.
 */
@HttpResponse(parser = RallefenParser.class)
public class UploadDataBean extends ReturnBase {
    private ArrayList<UploadDataItem> evidences;

    public ArrayList<UploadDataItem> getEvidences() {
        return evidences;
    }

    public void setEvidences(ArrayList<UploadDataItem> evidences) {
        this.evidences = evidences;
    }
}
