/*
 * Parsed response that carries only the ids and flag needed to connect a first visit with its
 * return visit, wrapped in one nested RecBean. It uses the same xUtils parser annotation and
 * ReturnBase base as the other response beans here.
 */
package com.rallefen.hmdoctor.expertvisit.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import org.xutils.http.annotation.HttpResponse;

/**
 * 专家门诊就诊记录详情
 */
@HttpResponse(parser = RallefenParser.class)
public class OutPatDetForMaterial extends ReturnBase{
    /**
     * Starts null until set, so check getRec() before reading its fields.
     */
    private RecBean rec;

    public RecBean getRec() {
        return rec;
    }

    public void setRec(RecBean rec) {
        this.rec = rec;
    }


    /**
     * Static nested; every id in it is a String, unlike the int regRecId in
     * ExpertRecordBasicBean.RecBean, so moving ids between the two needs a conversion.
     */
    public static class RecBean{
        /**
         * firRegRecId : 初诊专家门诊登记ID
         * isReturn : 是否复诊,是：1;否：0
         * regRecId : 专家门诊登记ID
         * returnRegRecId : 复诊就诊记录ID
         */

        private String firRegRecId;
        /**
         * An int that reads 0 when never set, which under the documented coding means not a return
         * visit.
         */
        private int isReturn;
        private String regRecId;
        private String returnRegRecId;

        public String getFirRegRecId() {
            return firRegRecId;
        }

        public void setFirRegRecId(String firRegRecId) {
            this.firRegRecId = firRegRecId;
        }

        public int getIsReturn() {
            return isReturn;
        }

        public void setIsReturn(int isReturn) {
            this.isReturn = isReturn;
        }

        public String getRegRecId() {
            return regRecId;
        }

        public void setRegRecId(String regRecId) {
            this.regRecId = regRecId;
        }

        public String getReturnRegRecId() {
            return returnRegRecId;
        }

        public void setReturnRegRecId(String returnRegRecId) {
            this.returnRegRecId = returnRegRecId;
        }
    }
}
