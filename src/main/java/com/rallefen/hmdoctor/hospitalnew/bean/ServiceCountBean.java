/*
 * Holds the patient's remaining counts of purchased service, one int per consultation kind
 * (picture-and-text, video, phone), parsed by RallefenParser on top of ReturnBase's status fields.
 */
package com.rallefen.hmdoctor.hospitalnew.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import org.xutils.http.annotation.HttpResponse;

/**
 * 患者已购服务的剩余次数（queryBuyService）。
 */
@HttpResponse(parser = RallefenParser.class)
public class ServiceCountBean extends ReturnBase {

    /**
     * Each count is a primitive int, so it reads 0 unless parsing sets it.
     */
    private int picCount;//图文
    private int videoCount;//视频
    private int phoneCount;//电话

    public int getPicCount() {
        return picCount;
    }

    public int getVideoCount() {
        return videoCount;
    }

    public int getPhoneCount() {
        return phoneCount;
    }
}
