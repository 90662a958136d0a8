/*
 * Parsed response holding int pmparm and amparm values plus a list of DoctorRecoBean entries,
 * filled through RallefenParser.
 */
package com.rallefen.hmdoctor.main.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import java.util.ArrayList;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = RallefenParser.class)
public class DocRecoBean extends ReturnBase {

    /**
     * Each DoctorRecoBean also has its own pmparm and amparm; this class does not copy values
     * between the two levels.
     */
    private int pmparm;
    private int amparm;
    private ArrayList<DoctorRecoBean> doctorRecos;

    public int getPmparm() {
        return pmparm;
    }

    public void setPmparm(int pmparm) {
        this.pmparm = pmparm;
    }

    public int getAmparm() {
        return amparm;
    }

    public void setAmparm(int amparm) {
        this.amparm = amparm;
    }

    public ArrayList<DoctorRecoBean> getDoctorRecos() {
        return doctorRecos;
    }

    public void setDoctorRecos(ArrayList<DoctorRecoBean> doctorRecos) {
        this.doctorRecos = doctorRecos;
    }


}
