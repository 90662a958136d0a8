/*
 * An ECG upload reply that holds twelve string fields, filled through setters and read back
 * through getters, with toString for logging. It implements Parcelable so a reply can be passed
 * between Android components. writeToParcel writes the fields in a fixed order, and the Parcel
 * constructor, reached through CREATOR, reads them back in that same order. Adding, removing or
 * reordering a field means changing both methods together.
 */
package com.symetia.ecg.axd.lib.upload.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class UploadEcgResponse implements Parcelable {
    /**
     * Every value, including counts and dates, is kept as a string, so callers must parse numbers
     * and dates themselves.
     */
    private String ret_code;
    private String err_msg;
    private String diagTotalNum;
    private String diagUsedNum;
    private String stopDate;
    private String startDate;
    private String verifyTotalNum;
    private String verifyUsedNum;
    private String memberId;
    private String ecgId;
    private String physSign;
    private String pacemakerind;

    public String getPhysSign() {
        return physSign;
    }

    public void setPhysSign(String physSign) {
        this.physSign = physSign;
    }

    public String getPacemakerind() {
        return pacemakerind;
    }

    public void setPacemakerind(String pacemakerind) {
        this.pacemakerind = pacemakerind;
    }

    /**
     * This accessor pair is named Dial but reads and writes the diagTotalNum field, and the next
     * pair does the same for diagUsedNum.
     */
    public String getDialTotalNum() {
        return diagTotalNum;
    }

    public void setDialTotalNum(String dialTotalNum) {
        this.diagTotalNum = dialTotalNum;
    }

    public String getDialUsedNum() {
        return diagUsedNum;
    }

    public void setDialUsedNum(String dialUsedNum) {
        this.diagUsedNum = dialUsedNum;
    }

    public String getStopDate() {
        return stopDate;
    }

    public void setStopDate(String stopDate) {
        this.stopDate = stopDate;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getVerifyTotalNum() {
        return verifyTotalNum;
    }

    public void setVerifyTotalNum(String verifyTotalNum) {
        this.verifyTotalNum = verifyTotalNum;
    }

    public String getVerifyUsedNum() {
        return verifyUsedNum;
    }

    public void setVerifyUsedNum(String verifyUsedNum) {
        this.verifyUsedNum = verifyUsedNum;
    }

    public String getRet_code() {
        return ret_code;
    }

    public void setRet_code(String ret_code) {
        this.ret_code = ret_code;
    }

    public String getErr_msg() {
        return err_msg;
    }

    public void setErr_msg(String err_msg) {
        this.err_msg = err_msg;
    }

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public String getEcgId() {
        return ecgId;
    }

    public void setEcgId(String ecgId) {
        this.ecgId = ecgId;
    }


    /**
     * Leaves every field null so an instance can be built empty and filled through setters.
     */
    public UploadEcgResponse() {
    }

    @Override
    public String toString() {
        return "UploadEcgResponse{" +
                "ret_code='" + ret_code + '\'' +
                ", err_msg='" + err_msg + '\'' +
                ", diagTotalNum='" + diagTotalNum + '\'' +
                ", diagUsedNum='" + diagUsedNum + '\'' +
                ", stopDate='" + stopDate + '\'' +
                ", startDate='" + startDate + '\'' +
                ", verifyTotalNum='" + verifyTotalNum + '\'' +
                ", verifyUsedNum='" + verifyUsedNum + '\'' +
                ", memberId='" + memberId + '\'' +
                ", ecgId='" + ecgId + '\'' +
                ", physSign='" + physSign + '\'' +
                ", pacemakerind='" + pacemakerind + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        // Returning 0 declares that no file descriptors are among the parcelled contents.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order defines the parcel layout. If stopDate and startDate were written in
        // swapped order here but read as before, each would come back in the other's field. Null
        // strings pass through writeString and readString as null.
        dest.writeString(ret_code);
        dest.writeString(err_msg);

        dest.writeString(diagTotalNum);
        dest.writeString(diagUsedNum);
        dest.writeString(stopDate);
        dest.writeString(startDate);
        dest.writeString(verifyTotalNum);
        dest.writeString(verifyUsedNum);

        dest.writeString(memberId);
        dest.writeString(ecgId);
        dest.writeString(physSign);
        dest.writeString(pacemakerind);
    }

    /**
     * Must read exactly the twelve strings that writeToParcel wrote, in the same order; it is
     * reached through CREATOR rather than called directly.
     */
    protected UploadEcgResponse(Parcel in) {
        ret_code = in.readString();
        err_msg = in.readString();

        diagTotalNum = in.readString();
        diagUsedNum = in.readString();
        stopDate = in.readString();
        startDate = in.readString();
        verifyTotalNum = in.readString();
        verifyUsedNum = in.readString();

        memberId = in.readString();
        ecgId = in.readString();
        physSign = in.readString();
        pacemakerind = in.readString();
    }

    /**
     * Parcelable requires this public static field named CREATOR to rebuild instances from a
     * Parcel.
     */
    public static final Creator<UploadEcgResponse> CREATOR = new Creator<UploadEcgResponse>() {
        @Override
        public UploadEcgResponse createFromParcel(Parcel in) {
            return new UploadEcgResponse(in);
        }

        @Override
        public UploadEcgResponse[] newArray(int size) {
            // Returns an array of the requested size whose slots are all null.
            return new UploadEcgResponse[size];
        }
    };

}
