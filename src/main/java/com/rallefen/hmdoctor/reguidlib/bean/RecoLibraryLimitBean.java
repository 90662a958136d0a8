package com.rallefen.hmdoctor.reguidlib.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import org.xutils.http.annotation.HttpResponse;

/**
 * File limits for a library, parsed by RallefenParser. The units of videoLength and maxFileSize are
 * not stated here.
 */
@HttpResponse(parser = RallefenParser.class)
public class RecoLibraryLimitBean extends ReturnBase {
    private int maxNum; //	最大文件数量	int
    private long videoLength; //	最大文件时长	long
    private long maxFileSize; //	最大文件大小	long

    public int getMaxNum() {
        return maxNum;
    }

    public void setMaxNum(int maxNum) {
        this.maxNum = maxNum;
    }

    public long getVideoLength() {
        return videoLength;
    }

    public void setVideoLength(long videoLength) {
        this.videoLength = videoLength;
    }

    public long getMaxFileSize() {
        return maxFileSize;
    }

    public void setMaxFileSize(long maxFileSize) {
        this.maxFileSize = maxFileSize;
    }
}
