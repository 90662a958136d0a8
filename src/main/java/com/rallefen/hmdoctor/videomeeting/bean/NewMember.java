package com.rallefen.hmdoctor.videomeeting.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import org.xutils.http.annotation.HttpResponse;

/**
 * 会议操作（取消/结束）的返回：只用 status 与 errMsg。
 */
@HttpResponse(parser = RallefenParser.class)
public class NewMember extends ReturnBase {
}
