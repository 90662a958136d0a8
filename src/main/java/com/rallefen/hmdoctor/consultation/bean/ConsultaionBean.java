package com.rallefen.hmdoctor.consultation.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import java.util.ArrayList;

import org.xutils.http.annotation.HttpResponse;

/**
 * 首页会诊
 */
@HttpResponse(parser = RallefenParser.class)
public class ConsultaionBean extends ReturnBase {
    /**
     * conBean : [{"conRecId":294,"memberName":"张XX","sex":"男","ageStr":"43岁","fileId":"54af490a-29b8-4b04-9622-66331951ee04","curDiag":"淋巴瘤","applyTime":"2016年09月19日 11:46","conStatusName":"医生邀请","conStatusId":3,"contime":""}]
     */
    public ArrayList<ConsultationItem> conBean;
}
