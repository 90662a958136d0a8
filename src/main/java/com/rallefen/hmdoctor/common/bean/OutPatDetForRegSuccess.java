/*
 * A parsed reply to an outpatient registration. On top of the base status fields it holds one
 * nested record with a patient count, a registration record number and a room name.
 */
package com.rallefen.hmdoctor.common.bean;

import com.rallefen.hmdoctor.common.request.RallefenParser;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser= RallefenParser.class)
public class OutPatDetForRegSuccess extends ReturnBase {

    private RecBean rec;

    public RecBean getRec() {
        return rec;
    }

    public void setRec(RecBean rec) {
        this.rec = rec;
    }

    /**
     * The class is static, so it can be built without an enclosing OutPatDetForRegSuccess
     * instance, as a parser filling rec needs.
     */
    public static class RecBean {
        private int patientCount;
        private String regRecNo;
        private String roomName;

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
