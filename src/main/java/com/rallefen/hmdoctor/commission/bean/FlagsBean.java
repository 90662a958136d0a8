/*
 * Response model carrying a list of ShowFlag tags on top of ReturnBase, parsed through
 * RallefenParser.
 */
package com.rallefen.hmdoctor.commission.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = RallefenParser.class)
public class FlagsBean extends ReturnBase {
    /**
     * Null until set; no empty-list default is applied.
     */
    private List<ShowFlag> tags;

    public List<ShowFlag> getTags() {
        return tags;
    }

    public void setTags(List<ShowFlag> tags) {
        this.tags = tags;
    }
}
