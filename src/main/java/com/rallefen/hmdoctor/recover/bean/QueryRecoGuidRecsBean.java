/*
 * Response bean holding one list of RecoGuidRecs entries; the list is null until set, and
 * getRecoGuidRecs returns that same list object rather than a copy.
 */
package com.rallefen.hmdoctor.recover.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = RallefenParser.class)
public class QueryRecoGuidRecsBean extends ReturnBase {

    private List<RecoGuidRecs> recoGuidRecs;

    public List<RecoGuidRecs> getRecoGuidRecs() {
        return recoGuidRecs;
    }

    public void setRecoGuidRecs(List<RecoGuidRecs> recoGuidRecs) {
        this.recoGuidRecs = recoGuidRecs;
    }
}
