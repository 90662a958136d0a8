/*
 * Holds a urinalysis record: the instrument's raw reply in response plus fourteen item values, all
 * kept as text without parsing. Instances travel as Parcelables; writeToParcel writes the base
 * detection fields, then response, then the items in declaration order, and the Parcel constructor
 * reached through CREATOR reads them back in that identical order.
 */
package com.dortano.multicriteriasdk.bean;

import android.os.Parcel;

/**
 * 尿液分析数据；response 为仪器应答原文
 */
public class SnDataUrit extends BaseDetectionData {

    /**
     * Nothing in this class parses this text, so the item fields below are filled only through
     * their own setters and are not derived from it.
     */
    private String response;
    /**
     * Item values stay strings, so whatever text the caller sets, including null, passes through
     * parcelling and toString unchanged.
     */
    private String leu;
    private String ket;
    private String nit;
    private String uro;
    private String bil;
    private String pro;
    private String glu;
    private String sg;
    private String bld;
    private String ph;
    private String vc;
    private String cr;
    private String ca;
    private String ma;

    public SnDataUrit() {
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public String getLeu() {
        return leu;
    }

    public void setLeu(String leu) {
        this.leu = leu;
    }

    public String getKet() {
        return ket;
    }

    public void setKet(String ket) {
        this.ket = ket;
    }

    public String getNit() {
        return nit;
    }

    public void setNit(String nit) {
        this.nit = nit;
    }

    public String getUro() {
        return uro;
    }

    public void setUro(String uro) {
        this.uro = uro;
    }

    public String getBil() {
        return bil;
    }

    public void setBil(String bil) {
        this.bil = bil;
    }

    public String getPro() {
        return pro;
    }

    public void setPro(String pro) {
        this.pro = pro;
    }

    public String getGlu() {
        return glu;
    }

    public void setGlu(String glu) {
        this.glu = glu;
    }

    public String getSg() {
        return sg;
    }

    public void setSg(String sg) {
        this.sg = sg;
    }

    public String getBld() {
        return bld;
    }

    public void setBld(String bld) {
        this.bld = bld;
    }

    public String getPh() {
        return ph;
    }

    public void setPh(String ph) {
        this.ph = ph;
    }

    public String getVc() {
        return vc;
    }

    public void setVc(String vc) {
        this.vc = vc;
    }

    public String getCr() {
        return cr;
    }

    public void setCr(String cr) {
        this.cr = cr;
    }

    public String getCa() {
        return ca;
    }

    public void setCa(String ca) {
        this.ca = ca;
    }

    public String getMa() {
        return ma;
    }

    public void setMa(String ma) {
        this.ma = ma;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fifteen strings follow the base fields; the Parcel constructor must read them in this
        // exact order, so a new field has to go in at the same position in both places.
        super.writeToParcel(dest, flags);
        dest.writeString(this.response);
        dest.writeString(this.leu);
        dest.writeString(this.ket);
        dest.writeString(this.nit);
        dest.writeString(this.uro);
        dest.writeString(this.bil);
        dest.writeString(this.pro);
        dest.writeString(this.glu);
        dest.writeString(this.sg);
        dest.writeString(this.bld);
        dest.writeString(this.ph);
        dest.writeString(this.vc);
        dest.writeString(this.cr);
        dest.writeString(this.ca);
        dest.writeString(this.ma);
    }

    protected SnDataUrit(Parcel in) {
        // Mirror of writeToParcel: reading one string too few or out of order would put every
        // later value into the wrong item.
        super(in);
        this.response = in.readString();
        this.leu = in.readString();
        this.ket = in.readString();
        this.nit = in.readString();
        this.uro = in.readString();
        this.bil = in.readString();
        this.pro = in.readString();
        this.glu = in.readString();
        this.sg = in.readString();
        this.bld = in.readString();
        this.ph = in.readString();
        this.vc = in.readString();
        this.cr = in.readString();
        this.ca = in.readString();
        this.ma = in.readString();
    }

    public static final Creator<SnDataUrit> CREATOR = new Creator<SnDataUrit>() {
        @Override
        public SnDataUrit createFromParcel(Parcel source) {
            return new SnDataUrit(source);
        }

        @Override
        public SnDataUrit[] newArray(int size) {
            return new SnDataUrit[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written by this class, so 0 is returned.
        return 0;
    }

    @Override
    public String toString() {
        // Prints every field, including the full response and the inherited testTime and mac, so a
        // log line holds the whole record.
        return "SnDataUrit{" +
                "response=" + response + ", " +
                "leu=" + leu + ", " +
                "ket=" + ket + ", " +
                "nit=" + nit + ", " +
                "uro=" + uro + ", " +
                "bil=" + bil + ", " +
                "pro=" + pro + ", " +
                "glu=" + glu + ", " +
                "sg=" + sg + ", " +
                "bld=" + bld + ", " +
                "ph=" + ph + ", " +
                "vc=" + vc + ", " +
                "cr=" + cr + ", " +
                "ca=" + ca + ", " +
                "ma=" + ma +
                ", testTime=" + testTime + ", mac=" + mac + "}";
    }
}
