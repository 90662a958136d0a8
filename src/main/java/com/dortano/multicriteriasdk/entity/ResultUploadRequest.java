/*
 * Request body for uploading one set of results: the three identity values are fixed at
 * construction and have only getters, while each result item is an optional String set through its
 * own setter. Nothing here checks which items fit deviceType; any combination can be set, and an
 * item never set stays null.
 */
package com.dortano.multicriteriasdk.entity;

/**
 * 上传检测结果的请求体（转为 JSON 发送）：accessToken、仪器类型 deviceType、mac，以及该类仪器的各项结果。
 * 未测的项为 null，不出现在 JSON 中。
 */
public class ResultUploadRequest {

    /**
     * No setters exist for these three, so they cannot change after construction; the constructor
     * takes nulls without checks.
     */
    private String accessToken;
    private String deviceType;
    private String mac;
    /**
     * Items are held as text, so values reach the request in whatever format the caller produced;
     * calling a setter with null clears an item again.
     */
    private String glu;
    private String chol;
    private String ket;
    private String ua;
    private String hdlc;
    private String ldlc;
    private String malb;
    private String p;
    private String spo2;
    private String t;
    private String tcHdlc;
    private String tg;
    private String ucr;
    private String acr;
    private String bil;
    private String bld;
    private String bpResult;
    private String ca;
    private String cr;
    private String fer;
    private String fev1;
    private String fvc;
    private String hbalc;
    private String ldlcHdlc;
    private String ma;
    private String nit;
    private String nonHdlc;
    private String pef;
    private String ph;
    private String pro;
    private String sg;
    private String uglu;
    private String uket;
    private String uro;
    private String vc;
    private String wbc;
    private String weightResult;

    /**
     * The only constructor, so every request names its token, type and mac up front.
     */
    public ResultUploadRequest(String accessToken, String deviceType, String mac) {
        this.accessToken = accessToken;
        this.deviceType = deviceType;
        this.mac = mac;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getMac() {
        return mac;
    }

    public String getGlu() {
        return glu;
    }

    /**
     * Each setter overwrites without merging, so the last value set for an item is the one sent.
     */
    public void setGlu(String glu) {
        this.glu = glu;
    }

    public String getChol() {
        return chol;
    }

    public void setChol(String chol) {
        this.chol = chol;
    }

    public String getKet() {
        return ket;
    }

    public void setKet(String ket) {
        this.ket = ket;
    }

    public String getUa() {
        return ua;
    }

    public void setUa(String ua) {
        this.ua = ua;
    }

    public String getHdlc() {
        return hdlc;
    }

    public void setHdlc(String hdlc) {
        this.hdlc = hdlc;
    }

    public String getLdlc() {
        return ldlc;
    }

    public void setLdlc(String ldlc) {
        this.ldlc = ldlc;
    }

    public String getMalb() {
        return malb;
    }

    public void setMalb(String malb) {
        this.malb = malb;
    }

    public String getP() {
        return p;
    }

    public void setP(String p) {
        this.p = p;
    }

    public String getSpo2() {
        return spo2;
    }

    public void setSpo2(String spo2) {
        this.spo2 = spo2;
    }

    public String getT() {
        return t;
    }

    public void setT(String t) {
        this.t = t;
    }

    public String getTcHdlc() {
        return tcHdlc;
    }

    public void setTcHdlc(String tcHdlc) {
        this.tcHdlc = tcHdlc;
    }

    public String getTg() {
        return tg;
    }

    public void setTg(String tg) {
        this.tg = tg;
    }

    public String getUcr() {
        return ucr;
    }

    public void setUcr(String ucr) {
        this.ucr = ucr;
    }

    public String getAcr() {
        return acr;
    }

    public void setAcr(String acr) {
        this.acr = acr;
    }

    public String getBil() {
        return bil;
    }

    public void setBil(String bil) {
        this.bil = bil;
    }

    public String getBld() {
        return bld;
    }

    public void setBld(String bld) {
        this.bld = bld;
    }

    public String getBpResult() {
        return bpResult;
    }

    public void setBpResult(String bpResult) {
        this.bpResult = bpResult;
    }

    public String getCa() {
        return ca;
    }

    public void setCa(String ca) {
        this.ca = ca;
    }

    public String getCr() {
        return cr;
    }

    public void setCr(String cr) {
        this.cr = cr;
    }

    public String getFer() {
        return fer;
    }

    public void setFer(String fer) {
        this.fer = fer;
    }

    public String getFev1() {
        return fev1;
    }

    public void setFev1(String fev1) {
        this.fev1 = fev1;
    }

    public String getFvc() {
        return fvc;
    }

    public void setFvc(String fvc) {
        this.fvc = fvc;
    }

    public String getHbalc() {
        return hbalc;
    }

    public void setHbalc(String hbalc) {
        this.hbalc = hbalc;
    }

    public String getLdlcHdlc() {
        return ldlcHdlc;
    }

    public void setLdlcHdlc(String ldlcHdlc) {
        this.ldlcHdlc = ldlcHdlc;
    }

    public String getMa() {
        return ma;
    }

    public void setMa(String ma) {
        this.ma = ma;
    }

    public String getNit() {
        return nit;
    }

    public void setNit(String nit) {
        this.nit = nit;
    }

    public String getNonHdlc() {
        return nonHdlc;
    }

    public void setNonHdlc(String nonHdlc) {
        this.nonHdlc = nonHdlc;
    }

    public String getPef() {
        return pef;
    }

    public void setPef(String pef) {
        this.pef = pef;
    }

    public String getPh() {
        return ph;
    }

    public void setPh(String ph) {
        this.ph = ph;
    }

    public String getPro() {
        return pro;
    }

    public void setPro(String pro) {
        this.pro = pro;
    }

    public String getSg() {
        return sg;
    }

    public void setSg(String sg) {
        this.sg = sg;
    }

    public String getUglu() {
        return uglu;
    }

    public void setUglu(String uglu) {
        this.uglu = uglu;
    }

    public String getUket() {
        return uket;
    }

    public void setUket(String uket) {
        this.uket = uket;
    }

    public String getUro() {
        return uro;
    }

    public void setUro(String uro) {
        this.uro = uro;
    }

    public String getVc() {
        return vc;
    }

    public void setVc(String vc) {
        this.vc = vc;
    }

    public String getWbc() {
        return wbc;
    }

    public void setWbc(String wbc) {
        this.wbc = wbc;
    }

    public String getWeightResult() {
        return weightResult;
    }

    public void setWeightResult(String weightResult) {
        this.weightResult = weightResult;
    }
}
