/*
 * Response type whose goods list is filled by parsing through RallefenParser, as the xUtils
 * HttpResponse annotation directs; goods stays null until it is set and is returned exactly as
 * stored.
 */
package com.rallefen.hmdoctor.healthcare.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import java.util.ArrayList;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = RallefenParser.class)
public class DrugDetailBean extends ReturnBase {
    private ArrayList<DrugDetailItem> goods;

    public ArrayList<DrugDetailItem> getGoods() {
        return goods;
    }

    public void setGoods(ArrayList<DrugDetailItem> goods) {
        this.goods = goods;
    }
}
