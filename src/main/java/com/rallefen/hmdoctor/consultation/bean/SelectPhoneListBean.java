/*
 * Decodes a reply that holds a list of SelectPhoneBean members beside ReturnBase's fields; the
 * list is null if the reply leaves it out.
 */
package com.rallefen.hmdoctor.consultation.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = RallefenParser.class)
public class SelectPhoneListBean extends ReturnBase {
    private List<SelectPhoneBean> members;

    public List<SelectPhoneBean> getMembers() {
        return members;
    }

    public void setMembers(List<SelectPhoneBean> members) {
        this.members = members;
    }
}
