/*
 * Carries one string, qrCodeStr, from a response parsed by xUtils through RallefenParser, with no
 * accessors.
 */
package com.rallefen.hmdoctor.main.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = RallefenParser.class)
public class QrCodeBean extends ReturnBase {
    public String qrCodeStr;
}
