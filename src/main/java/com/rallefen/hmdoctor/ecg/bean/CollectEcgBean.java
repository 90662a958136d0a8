package com.rallefen.hmdoctor.ecg.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import org.xutils.http.annotation.HttpResponse;

/**
 * xUtils hands the HTTP response to RallefenParser, which builds this object; the counts sit in the
 * nested statistics object.
 */
@HttpResponse(parser = RallefenParser.class)
public class CollectEcgBean extends ReturnBase {

    /**
     * Kept as a String here, whereas EcgRecBean.ReportBean stores ecgRecId as an int.
     */
    private String ecgRecId;

    public String getEcgRecId() {
        return ecgRecId;
    }

    public void setEcgRecId(String ecgRecId) {
        this.ecgRecId = ecgRecId;
    }
}
