/*
 * Response carrying a single int flag; as an int it reads 0 when never set, so 0 cannot be told
 * apart from a missing value.
 */
package com.rallefen.hmdoctor.expertvisit.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import org.xutils.http.annotation.HttpResponse;

/**
 * 多个方剂中是否有取过否的方剂回参
 */
@HttpResponse(parser = RallefenParser.class)
public class PresSelectHasTrpi extends ReturnBase {
    private int hasTrpi;

    public int getHasTrpi() {
        return hasTrpi;
    }

    public void setHasTrpi(int hasTrpi) {
        this.hasTrpi = hasTrpi;
    }
}
