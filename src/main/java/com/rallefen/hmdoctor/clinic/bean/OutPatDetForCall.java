/*
 * Response bean, parsed by RallefenParser as its xUtils annotation sets, that extends ReturnBase
 * with one nested RecBean. RecBean holds patient details, an applying organization name, a
 * registration number and two int codes, each behind plain accessors.
 */
package com.rallefen.hmdoctor.clinic.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import org.xutils.http.annotation.HttpResponse;

/**
 * xUtils builds this response with RallefenParser. rec is null until set.
 */
@HttpResponse(parser = RallefenParser.class)
public class OutPatDetForCall extends ReturnBase {

    private RecBean rec;

    public RecBean getRec() {
        return rec;
    }

    public void setRec(RecBean rec) {
        this.rec = rec;
    }

    /**
     * Static nested, so instances exist without an enclosing OutPatDetForCall; the note below
     * shows example values for some keys and leaves out applyOrgName.
     */
    public static class RecBean {
        /**
         * ageStr : 65岁
         * memberName : 测试10032
         * sex : 男
         * isReturn : 1
         * regRecNo : RT201804160001
         * sexId : 2
         */

        private String ageStr;
        private String memberName;
        private String sex;
        private String applyOrgName;
        /**
         * isReturn and sexId are ints that read 0 until set, so an unset value cannot be told from
         * a stored 0.
         */
        private int isReturn;
        /**
         * regRecNo is kept as the text it is given; nothing here parses or validates it.
         */
        private String regRecNo;
        private int sexId;

        public String getAgeStr() {
            return ageStr;
        }

        public void setAgeStr(String ageStr) {
            this.ageStr = ageStr;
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

        public String getApplyOrgName() {
            return applyOrgName;
        }

        public void setApplyOrgName(String applyOrgName) {
            this.applyOrgName = applyOrgName;
        }

        public int getIsReturn() {
            return isReturn;
        }

        public void setIsReturn(int isReturn) {
            this.isReturn = isReturn;
        }

        public String getRegRecNo() {
            return regRecNo;
        }

        public void setRegRecNo(String regRecNo) {
            this.regRecNo = regRecNo;
        }

        public int getSexId() {
            return sexId;
        }

        public void setSexId(int sexId) {
            this.sexId = sexId;
        }
    }
}
