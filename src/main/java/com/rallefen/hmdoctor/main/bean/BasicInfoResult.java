/*
 * Carries the response to a basic-information submission, parsed by RallefenParser through xUtils,
 * and exposes a single public imageId String.
 */
package com.rallefen.hmdoctor.main.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import org.xutils.http.annotation.HttpResponse;

/**
 * 基本信息提交
 */
@HttpResponse(parser = RallefenParser.class)
public class BasicInfoResult extends ReturnBase {
    public String imageId;
}
