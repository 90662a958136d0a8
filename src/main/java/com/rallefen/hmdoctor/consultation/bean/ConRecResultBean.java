/*
 * Wraps one ConRecBean that RallefenParser decodes from a server reply, together with the fields
 * inherited from ReturnBase; the getter returns null until one is set.
 */
package com.rallefen.hmdoctor.consultation.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = RallefenParser.class)
public class ConRecResultBean extends ReturnBase {
    private ConRecBean conRecBean;

    public ConRecBean getConRecBean() {
        return conRecBean;
    }

    public void setConRecBean(ConRecBean conRecBean) {
        this.conRecBean = conRecBean;
    }
}
