package com.rallefen.hmdoctor.videomeeting.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import java.util.ArrayList;

import org.xutils.http.annotation.HttpResponse;

/**
 * RallefenParser builds this bean from the HTTP response. datas holds the department items.
 */
@HttpResponse(parser = RallefenParser.class)
public class DeptBean extends ReturnBase {

    private ArrayList<DeptItem> datas;

    public ArrayList<DeptItem> getDatas() {
        return datas;
    }

    public void setDatas(ArrayList<DeptItem> datas) {
        this.datas = datas;
    }
}
