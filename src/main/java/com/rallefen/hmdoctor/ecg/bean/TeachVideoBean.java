/*
 * Holds the parsed reply of the teaching-video query, filled by the parser named in the xUtils
 * annotation, with the video's address as its only field.
 */
package com.rallefen.hmdoctor.ecg.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.xutils.http.annotation.HttpResponse;

/**
 * Answer of queryTeachVideoUrl: the address of the teaching video.
 */
@HttpResponse(parser = RallefenParser.class)
public class TeachVideoBean extends ReturnBase {

    /**
     * Stays null if the reply carries no address.
     */
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
