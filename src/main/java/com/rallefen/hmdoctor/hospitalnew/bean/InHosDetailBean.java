/*
 * Detail response for one hospital stay, which xUtils parses through RallefenParser into one
 * InhosBean plus two counts. InhosBean carries the patient and stay fields as received and points
 * to two lists, LogsBean entries and MateralsBean groups. Reaching a material file means walking
 * InhosBean, then MateralsBean, XlListBean and ZlListBean. Nothing is computed or checked here;
 * each value is whatever was set.
 */
package com.rallefen.hmdoctor.hospitalnew.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = RallefenParser.class)
public class InHosDetailBean extends ReturnBase {
    /**
     * Null until set, so callers must check it before reading any patient field.
     */
    private InhosBean inhos;
    /**
     * Both counts are separate ints, not derived from logs or materals, so a count of 3 can sit
     * beside an empty or null list.
     */
    private int inhosCount;
    private int materialCount;

    /**
     * Not Serializable, unlike LogsBean, so the whole stay can't be passed as a Serializable
     * extra; MateralsBean isn't Serializable either.
     */
    public static class InhosBean {
        private int inhosRecId;
        private String mid;//会员id
        private String pid;//患者id
        private String fileId;//头像文件ID
        private String imAccount;//IM账号
        private String memberName;//患者姓名
        private String sex;//患者性别
        private String ageStr;//年龄字符串
        /**
         * The code and its description are separate fields, and setting one never updates the
         * other.
         */
        private int inhosStatus;//住院状态编码
        private String inhosStatusName;//住院状态描述
        /**
         * An int rather than a boolean, so any test compares numbers; this class gives its values
         * no meaning.
         */
        private int hasRemind;
        /**
         * Both times stay raw strings, with no date parsing here, so their format is whatever the
         * response carried.
         */
        private String inhosTime;//住院时间
        private String outTime;//出院时间
        private String desconText;//诊断信息
        private String disAbs;//出院小结
        /**
         * Both lists start null and stay so if never set, so check for null as well as empty
         * before iterating.
         */
        private List<LogsBean> logs;//病程记录集合
        private List<MateralsBean> materals;//资料集合

        public int getInhosRecId() {
            return inhosRecId;
        }

        public void setInhosRecId(int inhosRecId) {
            this.inhosRecId = inhosRecId;
        }

        public String getMid() {
            return mid;
        }

        public void setMid(String mid) {
            this.mid = mid;
        }

        public String getPid() {
            return pid;
        }

        public void setPid(String pid) {
            this.pid = pid;
        }

        public String getFileId() {
            return fileId;
        }

        public void setFileId(String fileId) {
            this.fileId = fileId;
        }

        public String getImAccount() {
            return imAccount;
        }

        public void setImAccount(String imAccount) {
            this.imAccount = imAccount;
        }

        public String getMemberName() {
            return memberName;
        }

        public void setMemberName(String memberName) {
            this.memberName = memberName;
        }

        public String getSex() {
            return sex;
        }

        public void setSex(String sex) {
            this.sex = sex;
        }

        public String getAgeStr() {
            return ageStr;
        }

        public void setAgeStr(String ageStr) {
            this.ageStr = ageStr;
        }

        public int getInhosStatus() {
            return inhosStatus;
        }

        public void setInhosStatus(int inhosStatus) {
            this.inhosStatus = inhosStatus;
        }

        public String getInhosStatusName() {
            return inhosStatusName;
        }

        public void setInhosStatusName(String inhosStatusName) {
            this.inhosStatusName = inhosStatusName;
        }

        public int getHasRemind() {
            return hasRemind;
        }

        public void setHasRemind(int hasRemind) {
            this.hasRemind = hasRemind;
        }

        public String getInhosTime() {
            return inhosTime;
        }

        public void setInhosTime(String inhosTime) {
            this.inhosTime = inhosTime;
        }

        public String getOutTime() {
            return outTime;
        }

        public void setOutTime(String outTime) {
            this.outTime = outTime;
        }

        public String getDesconText() {
            return desconText;
        }

        public void setDesconText(String desconText) {
            this.desconText = desconText;
        }

        public String getDisAbs() {
            return disAbs;
        }

        public void setDisAbs(String disAbs) {
            this.disAbs = disAbs;
        }

        public List<LogsBean> getLogs() {
            return logs;
        }

        public void setLogs(List<LogsBean> logs) {
            this.logs = logs;
        }

        public List<MateralsBean> getMaterals() {
            return materals;
        }

        public void setMaterals(List<MateralsBean> materals) {
            this.materals = materals;
        }
    }

    public InhosBean getInhos() {
        return inhos;
    }

    public void setInhos(InhosBean inhos) {
        this.inhos = inhos;
    }

    public int getInhosCount() {
        return inhosCount;
    }

    public void setInhosCount(int inhosCount) {
        this.inhosCount = inhosCount;
    }

    public int getMaterialCount() {
        return materialCount;
    }

    public void setMaterialCount(int materialCount) {
        this.materialCount = materialCount;
    }
}
