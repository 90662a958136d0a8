/*
 * Models a doctor reception query response as a doctorReco object, a docSet object and an int
 * maxReceNum, read by xUtils through RallefenParser. The getters return the fields as is, so
 * absent objects come back null and an absent maxReceNum comes back 0.
 */
package com.rallefen.hmdoctor.main.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = RallefenParser.class)
public class QueryDoctorRecoBean extends ReturnBase {
    /**
     * docSet : {"docsetId":"73389_286","receStatus":0,"receStatusName":"开放"}
     * maxReceNum : 30
     */

    private DoctorRecoBean doctorReco;
    private DoctorSetBean docSet;
    /**
     * Sample value 30; as an int it reads 0 when the key is missing, which callers cannot tell
     * apart from a real zero.
     */
    private int maxReceNum;

    public int getMaxReceNum() {
        return maxReceNum;
    }

    public void setMaxReceNum(int maxReceNum) {
        this.maxReceNum = maxReceNum;
    }

    public DoctorRecoBean getDoctorReco() {
        return doctorReco;
    }

    public void setDoctorReco(DoctorRecoBean doctorReco) {
        this.doctorReco = doctorReco;
    }

    public DoctorSetBean getDocSet() {
        return docSet;
    }

    public void setDocSet(DoctorSetBean docSet) {
        this.docSet = docSet;
    }

    /**
     * Holds only docsetId and receStatusName; the sample's receStatus has no field here, so this
     * type keeps no numeric status.
     */
    public static class DoctorSetBean {
        /**
         * docsetId : 73389_286
         * receStatus : 0
         * receStatusName : 开放
         */

        private String docsetId;
        private String receStatusName;

        public String getDocsetId() {
            return docsetId;
        }

        public void setDocsetId(String docsetId) {
            this.docsetId = docsetId;
        }

        public String getReceStatusName() {
            return receStatusName;
        }

        public void setReceStatusName(String receStatusName) {
            this.receStatusName = receStatusName;
        }
    }
}
