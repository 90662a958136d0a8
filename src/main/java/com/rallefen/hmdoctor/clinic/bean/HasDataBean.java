/*
 * Response bean that its xUtils HttpResponse annotation parses with RallefenParser, adding three
 * int flags to ReturnBase; each reads 0 until set, so an absent flag and a flag set to 0 look
 * alike.
 */
package com.rallefen.hmdoctor.clinic.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = RallefenParser.class)
public class HasDataBean extends ReturnBase {

    private int materialFlag;
    private int ecgFlag;
    private int dicomFlag;

    public int getDicomFlag() {
        return dicomFlag;
    }

    public void setDicomFlag(int dicomFlag) {
        this.dicomFlag = dicomFlag;
    }

    public int getEcgFlag() {
        return ecgFlag;
    }

    public void setEcgFlag(int ecgFlag) {
        this.ecgFlag = ecgFlag;
    }

    public int getMaterialFlag() {
        return materialFlag;
    }

    public void setMaterialFlag(int materialFlag) {
        this.materialFlag = materialFlag;
    }
}
