/*
 * Response body for an organisation's departments, parsed by RallefenParser into datas, where each
 * DepartBean gives a department id and name as strings. There are no setters, so every value comes
 * from parsing.
 */
package com.rallefen.hmdoctor.hospitalnew.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

/**
 * 机构下的科室列表（queryDeptsByOrg）。
 */
@HttpResponse(parser = RallefenParser.class)
public class DepartListBean extends ReturnBase {

    private List<DepartBean> datas;

    public List<DepartBean> getDatas() {
        return datas;
    }

    public static class DepartBean {
        private String deptId;//科室id
        private String deptName;//科室名称

        public String getDeptId() {
            return deptId;
        }

        public String getDeptName() {
            return deptName;
        }
    }
}
