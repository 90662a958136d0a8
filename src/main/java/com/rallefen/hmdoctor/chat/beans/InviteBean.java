package com.rallefen.hmdoctor.chat.beans;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import java.util.ArrayList;

import org.xutils.http.annotation.HttpResponse;

/**
 * xUtils builds this response object through RallefenParser. "records" holds the invite list.
 */
@HttpResponse(parser = RallefenParser.class)
public class InviteBean extends ReturnBase{
    private ArrayList<InviteItem> records;

    public ArrayList<InviteItem> getRecords() {
        return records;
    }

    public void setRecords(ArrayList<InviteItem> records) {
        this.records = records;
    }
}
