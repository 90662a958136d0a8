package com.rallefen.hmdoctor.common.bean;

import com.rallefen.hmdoctor.common.request.RallefenParser;

import org.xutils.http.annotation.HttpResponse;

/**
 * Server reply wrapping one contact, parsed by RallefenParser into contactor.
 */
@HttpResponse(parser = RallefenParser.class)
public class ContactorInfoBeans extends ReturnBase {
    public ContactorContactor contactor;
}
