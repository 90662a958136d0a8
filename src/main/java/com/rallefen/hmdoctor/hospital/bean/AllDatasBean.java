/*
 * Response body for the patient materials query, parsed by RallefenParser, which adds a materials
 * list to the ReturnBase fields. Each entry reuses the consultation materials category type.
 */
package com.rallefen.hmdoctor.hospital.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;
import com.rallefen.hmdoctor.consultation.bean.ConsulationDatasBean;

import java.util.ArrayList;

import org.xutils.http.annotation.HttpResponse;

/**
 * 患者资料（queryPatMaterials）：资料按大类、小类、文件三层排列，每一大类的形状与会诊资料相同。
 */
@HttpResponse(parser = RallefenParser.class)
public class AllDatasBean extends ReturnBase {

    private ArrayList<ConsulationDatasBean.ConBeanzlBean> materials;//资料集合

    public ArrayList<ConsulationDatasBean.ConBeanzlBean> getMaterials() {
        return materials;
    }
}
