/*
 * Serializable follow-up visit record holding a doctor, an int id, the record text and a time
 * string.
 */
package com.rallefen.hmdoctor.consultation.bean;

import java.io.Serializable;

public class ReturnVisitItem implements Serializable {

    public String doctorName;//随访医生
    public int rvisitId;//随访id
    public String rvisitContent;//随访记录
    public String rvisitTime;//随访时间

}
