package com.rallefen.hmdoctor.expertvisit.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import org.xutils.http.annotation.HttpResponse;

/**
 * Parsed by RallefenParser into the ReturnBase fields plus one ClinicExpertBean, which stays null
 * when none is set.
 */
@HttpResponse(parser = RallefenParser.class)
public class ClinicExpertBaseBean extends ReturnBase{

    private ClinicExpertBean export;

    public ClinicExpertBean getExport() {
        return export;
    }

    public void setExport(ClinicExpertBean export) {
        this.export = export;
    }
}
