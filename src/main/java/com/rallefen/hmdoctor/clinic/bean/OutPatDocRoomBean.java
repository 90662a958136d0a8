/*
 * Response with the two filter lists for registration records, one of doctors and one of
 * consulting rooms. The annotated parser fills the envelope and both lists. Each entry pairs an id
 * with a name, so a picker can show the name and send back the id.
 */
package com.rallefen.hmdoctor.clinic.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

/**
 * The doctors and consulting rooms the registration records can be filtered by
 * (queryOutPatDocRoomList).
 */
@HttpResponse(parser = RallefenParser.class)
public class OutPatDocRoomBean extends ReturnBase {
    /**
     * Both lists are null until set. No empty default exists, so callers check before iterating.
     */
    private List<DocBean> docBeans;
    private List<RoomBean> roomBeans;

    public List<DocBean> getDocBeans() {
        return docBeans;
    }

    public void setDocBeans(List<DocBean> docBeans) {
        this.docBeans = docBeans;
    }

    public List<RoomBean> getRoomBeans() {
        return roomBeans;
    }

    public void setRoomBeans(List<RoomBean> roomBeans) {
        this.roomBeans = roomBeans;
    }

    /**
     * DocBean and RoomBean have the same shape, an id plus a display name, but are separate types
     * that cannot stand in for each other.
     */
    public static class DocBean {
        private String doctorId;
        private String doctorName;

        public String getDoctorId() {
            return doctorId;
        }

        public void setDoctorId(String doctorId) {
            this.doctorId = doctorId;
        }

        public String getDoctorName() {
            return doctorName;
        }

        public void setDoctorName(String doctorName) {
            this.doctorName = doctorName;
        }
    }

    public static class RoomBean {
        private String roomId;
        private String roomName;

        public String getRoomId() {
            return roomId;
        }

        public void setRoomId(String roomId) {
            this.roomId = roomId;
        }

        public String getRoomName() {
            return roomName;
        }

        public void setRoomName(String roomName) {
            this.roomName = roomName;
        }
    }
}
