/*
 * Response model for a single commission trade record. The top level holds appointRecId and one
 * TradeBean, rec. TradeBean carries payment, recommendation, withdrawal and account details plus a
 * progress list of Tracks steps. Instances come either from RallefenParser, through the
 * annotation, or from the Gson objectFromData shortcuts. All other members are plain getters and
 * setters.
 */
package com.rallefen.hmdoctor.commission.bean;

import com.google.gson.Gson;
import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import java.math.BigDecimal;
import java.util.List;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = RallefenParser.class)
public class CommissionIncom extends ReturnBase {

    /**
     * Kept at the top level, separate from TradeBean.relateRecId; nothing here links the two.
     */
    private String appointRecId;

    public String getAppointRecId() {
        return appointRecId;
    }

    public void setAppointRecId(String appointRecId) {
        this.appointRecId = appointRecId;
    }

    /**
     * Builds directly with Gson, bypassing RallefenParser; malformed JSON throws JsonSyntaxException
     * and a null string returns null.
     */
    public static CommissionIncom objectFromData(String str) {

        // Gson with default settings binds JSON keys to the exact Java field names, private fields
        // included, so every key must match a field as spelled.
        return new Gson().fromJson(str, CommissionIncom.class);
    }

    public TradeBean getRec() {
        return rec;
    }

    public void setRec(TradeBean rec) {
        this.rec = rec;
    }

    /**
     * Declared after its accessors; Gson still fills it by the name rec.
     */
    private TradeBean rec;

    /**
     * The field names overlap CommissionBean, but the types differ: walletDetailId and reType are
     * ints here and Strings there, so copying across needs conversion.
     */
    public static class TradeBean {

        private int walletDetailId;
        private String relateRecId;
        private int reType;
        private String reTypeName;
        private String reDesc;
        /**
         * The getter returns null when the amount is absent; no zero default is applied as it is
         * for realPrice.
         */
        private BigDecimal recargeAmount;
        private String billCode;
        private String createTime;
        private String recKindName;
        private String serviceTypeName;
        private String serviceTypeId;
        private String payName;
        private String payTime;
        private String userName;
        private String registTime;
        private String userTime;
        /**
         * Several fields come in pairs, a numeric code with a display name beside it (recomType,
         * psType, takeoutWay); the bean keeps no mapping between them.
         */
        private int recomType;
        private String recomTypeName;
        private int psType;
        private String psTypeName;
        private String memberName;
        private int takeoutWay;
        private String takeoutWayName;
        private String wechatNick;
        /**
         * The withdrawal fields below are plain strings, with no parsing or validation here.
         */
        private String failReason;
        private String takeoutDesc;
        /**
         * The JSON key must be spelled inAccout, exactly as the field is, for either parser path
         * to fill it.
         */
        private String inAccout;
        /**
         * Null when absent; each element is one step with an id, a name and an update time.
         */
        private List<Tracks> progress;

        public int getPsType() {
            return psType;
        }

        public void setPsType(int psType) {
            this.psType = psType;
        }

        public String getPsTypeName() {
            return psTypeName;
        }

        public void setPsTypeName(String psTypeName) {
            this.psTypeName = psTypeName;
        }

        public int getRecomType() {
            return recomType;
        }

        public void setRecomType(int recomType) {
            this.recomType = recomType;
        }

        public String getRecomTypeName() {
            return recomTypeName;
        }

        public void setRecomTypeName(String recomTypeName) {
            this.recomTypeName = recomTypeName;
        }

        public String getRegistTime() {
            return registTime;
        }

        public void setRegistTime(String registTime) {
            this.registTime = registTime;
        }

        public String getUserTime() {
            return userTime;
        }

        public void setUserTime(String userTime) {
            this.userTime = userTime;
        }

        public String getMemberName() {
            return memberName;
        }

        public void setMemberName(String memberName) {
            this.memberName = memberName;
        }

        public int getTakeoutWay() {
            return takeoutWay;
        }

        public void setTakeoutWay(int takeoutWay) {
            this.takeoutWay = takeoutWay;
        }

        public String getTakeoutWayName() {
            return takeoutWayName;
        }

        public void setTakeoutWayName(String takeoutWayName) {
            this.takeoutWayName = takeoutWayName;
        }

        public String getWechatNick() {
            return wechatNick;
        }

        public void setWechatNick(String wechatNick) {
            this.wechatNick = wechatNick;
        }

        public String getFailReason() {
            return failReason;
        }

        public void setFailReason(String failReason) {
            this.failReason = failReason;
        }

        public String getTakeoutDesc() {
            return takeoutDesc;
        }

        public void setTakeoutDesc(String takeoutDesc) {
            this.takeoutDesc = takeoutDesc;
        }

        public String getInAccout() {
            return inAccout;
        }

        public void setInAccout(String inAccout) {
            this.inAccout = inAccout;
        }

        public List<Tracks> getProgress() {
            return progress;
        }

        public void setProgress(List<Tracks> progress) {
            this.progress = progress;
        }


        /**
         * Same Gson shortcut for a bare trade object, outside RallefenParser.
         */
        public static TradeBean objectFromData(String str) {

            // Each call builds a fresh Gson; a null string returns null, and malformed JSON throws
            // JsonSyntaxException.
            return new Gson().fromJson(str, TradeBean.class);
        }

        public int getWalletDetailId() {
            return walletDetailId;
        }

        public void setWalletDetailId(int walletDetailId) {
            this.walletDetailId = walletDetailId;
        }

        public int getReType() {
            return reType;
        }

        public void setReType(int reType) {
            this.reType = reType;
        }

        public String getReDesc() {
            return reDesc;
        }

        public void setReDesc(String reDesc) {
            this.reDesc = reDesc;
        }

        public BigDecimal getRecargeAmount() {
            return recargeAmount;
        }

        public void setRecargeAmount(BigDecimal recargeAmount) {
            this.recargeAmount = recargeAmount;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getCreateTime() {
            return createTime;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public String getReTypeName() {
            return reTypeName;
        }

        public void setReTypeName(String reTypeName) {
            this.reTypeName = reTypeName;
        }

        public String getRecKindName() {
            return recKindName;
        }

        public void setRecKindName(String recKindName) {
            this.recKindName = recKindName;
        }

        public String getRelateRecId() {
            return relateRecId;
        }

        public void setRelateRecId(String relateRecId) {
            this.relateRecId = relateRecId;
        }

        public String getServiceTypeName() {
            return serviceTypeName;
        }

        public void setServiceTypeName(String serviceTypeName) {
            this.serviceTypeName = serviceTypeName;
        }

        public String getServiceTypeId() {
            return serviceTypeId;
        }

        public void setServiceTypeId(String serviceTypeId) {
            this.serviceTypeId = serviceTypeId;
        }

        public String getPayName() {
            return payName;
        }

        public void setPayName(String payName) {
            this.payName = payName;
        }

        public String getPayTime() {
            return payTime;
        }

        public void setPayTime(String payTime) {
            this.payTime = payTime;
        }

        public String getBillCode() {
            return billCode;
        }

        public void setBillCode(String billCode) {
            this.billCode = billCode;
        }
    }

    /**
     * Its progressId int and progressName String match the CommissionBean field types, so steps
     * can be copied into list rows without conversion.
     */
    public static class Tracks {

        private int progressId;
        private String progressName;
        /**
         * Kept as the raw string; no date parsing is done here.
         */
        private String updateTime;

        public int getProgressId() {
            return progressId;
        }

        public void setProgressId(int progressId) {
            this.progressId = progressId;
        }

        public String getProgressName() {
            return progressName;
        }

        public void setProgressName(String progressName) {
            this.progressName = progressName;
        }

        public String getUpdateTime() {
            return updateTime;
        }

        public void setUpdateTime(String updateTime) {
            this.updateTime = updateTime;
        }
    }
}
