package com.rallefen.hmdoctor.consultation.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import java.io.Serializable;

import org.xutils.http.annotation.HttpResponse;

/**
 * 会诊报告: the report of a consultation and the consultation's status.
 */
@HttpResponse(parser = RallefenParser.class)
public class ConsulationReportBean extends ReturnBase {

    private ConBeanBaoGao conBeanBaoGao;

    public ConBeanBaoGao getConBeanBaoGao() {
        return conBeanBaoGao;
    }

    public void setConBeanBaoGao(ConBeanBaoGao conBeanBaoGao) {
        this.conBeanBaoGao = conBeanBaoGao;
    }

    /**
     * The report: its id (empty before the first save), its text and the consultation status id
     * ("3" 待会诊 and "5" 已完成 allow writing).
     */
    public static class ConBeanBaoGao implements Serializable {
        private String repId;// 报告id
        private String repContent;// 报告内容
        private String conStatusId;// 会诊状态

        public String getRepId() {
            return repId;
        }

        public void setRepId(String repId) {
            this.repId = repId;
        }

        public String getRepContent() {
            return repContent;
        }

        public void setRepContent(String repContent) {
            this.repContent = repContent;
        }

        public String getConStatusId() {
            return conStatusId;
        }

        public void setConStatusId(String conStatusId) {
            this.conStatusId = conStatusId;
        }
    }
}
