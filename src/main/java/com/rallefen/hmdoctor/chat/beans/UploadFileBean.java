package com.rallefen.hmdoctor.chat.beans;

import com.rallefen.hmdoctor.common.request.RallefenParser;

import java.util.ArrayList;

import org.xutils.http.annotation.HttpResponse;

/**
 * Upload reply parsed by RallefenParser; fileNames stays null unless the parser fills it.
 */
@HttpResponse(parser = RallefenParser.class)
public class UploadFileBean {

    public boolean status;
    public ArrayList<UploadFileItem> fileNames;
    public String errMsg;

}
