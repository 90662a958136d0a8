/*
 * Response body for the inpatient list, parsed by RallefenParser into recs with one RecsBean per
 * row. There are no setters, so every value comes from parsing.
 */
package com.rallefen.hmdoctor.hospital.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

/**
 * 住院患者列表（queryPatients），每一行为一个患者的本次住院。
 */
@HttpResponse(parser = RallefenParser.class)
public class PaientListBean extends ReturnBase {

    /**
     * Has no initial value, so it stays null unless the response fills it.
     */
    private List<RecsBean> recs;

    public List<RecsBean> getRecs() {
        return recs;
    }

    public static class RecsBean {
        /**
         * mid and pid are separate ids, both kept as strings.
         */
        private String mid;//会员id
        private String pid;//患者id
        private String memFileId;//患者头像文件ID
        private String memberName;//患者姓名
        private String sex;//性别
        private String ageStr;//年龄字符串
        private String inhosDate;//入院时间
        /**
         * As an int, this reads 0 when the response leaves it out, which matches neither 1 nor 2.
         */
        private int inhosStatus;//住院状态 1在院 2出院
        private String inhosStatusName;//住院状态描述
        /**
         * Only the code and its description are carried; no meaning of the code is fixed here.
         */
        private int servicepakStatus;//服务包状态编码
        private String servicepakStatusName;//服务包状态描述

        public String getMid() {
            return mid;
        }

        public String getPid() {
            return pid;
        }

        public String getMemFileId() {
            return memFileId;
        }

        public String getMemberName() {
            return memberName;
        }

        public String getSex() {
            return sex;
        }

        public String getAgeStr() {
            return ageStr;
        }

        public String getInhosDate() {
            return inhosDate;
        }

        public int getInhosStatus() {
            return inhosStatus;
        }

        public String getInhosStatusName() {
            return inhosStatusName;
        }

        public int getServicepakStatus() {
            return servicepakStatus;
        }

        public String getServicepakStatusName() {
            return servicepakStatusName;
        }
    }
}
