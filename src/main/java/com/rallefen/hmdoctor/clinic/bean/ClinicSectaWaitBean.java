/*
 * Response bean built by RallefenParser that adds only the roomWaits list to what ReturnBase
 * carries.
 */
package com.rallefen.hmdoctor.clinic.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import java.util.ArrayList;

import org.xutils.http.annotation.HttpResponse;

/**
 * Response parsed by RallefenParser. roomWaits holds the ClinicSectaWaitItem entries.
 */
@HttpResponse(parser = RallefenParser.class)
public class ClinicSectaWaitBean extends ReturnBase {
    /**
     * Getter and setter share this one reference, so changes a caller makes to the returned list
     * show up in the bean.
     */
    private ArrayList<ClinicSectaWaitItem> roomWaits;

    public ArrayList<ClinicSectaWaitItem> getRoomWaits() {
        return roomWaits;
    }

    public void setRoomWaits(ArrayList<ClinicSectaWaitItem> roomWaits) {
        this.roomWaits = roomWaits;
    }
}
