/*
 * Models a registration response that wraps one RecBean under rec, read by xUtils through
 * RallefenParser; getRec returns null if rec was never set.
 */
package com.rallefen.hmdoctor.main.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = RallefenParser.class)
public class RegisterFktc extends ReturnBase {
    /**
     * rec : {"isReturn":0,"regRecNo":"20190100756","patientCount":0}
     */

    private RecBean rec;

    public RecBean getRec() {
        return rec;
    }

    public void setRec(RecBean rec) {
        this.rec = rec;
    }

    /**
     * Record from the sample above: isReturn and patientCount are ints that default to 0, and
     * regRecNo is kept as text rather than as a number.
     */
    public static class RecBean {
        /**
         * isReturn : 0
         * regRecNo : 20190100756
         * patientCount : 0
         */

        private int isReturn;
        private String regRecNo;
        private int patientCount;
        /**
         * roomName is not in the sample, so a response without it leaves this null.
         */
        private String roomName;

        public int getIsReturn() {
            return isReturn;
        }

        public void setIsReturn(int isReturn) {
            this.isReturn = isReturn;
        }

        public int getPatientCount() {
            return patientCount;
        }

        public void setPatientCount(int patientCount) {
            this.patientCount = patientCount;
        }

        public String getRegRecNo() {
            return regRecNo;
        }

        public void setRegRecNo(String regRecNo) {
            this.regRecNo = regRecNo;
        }

        public String getRoomName() {
            return roomName;
        }

        public void setRoomName(String roomName) {
            this.roomName = roomName;
        }
    }
}
