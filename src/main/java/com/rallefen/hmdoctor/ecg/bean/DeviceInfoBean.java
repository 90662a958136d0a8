/*
 * Holds a rental record response built by RallefenParser, with all data in the nested RentRecBean.
 * That bean covers person details, device identity, lease dates and status, money amounts and
 * several int flags. Amounts and ids are ints, while dates and descriptions are Strings, and the
 * accessors only store and return values. Nothing here computes a refund, decides whether a lease
 * is overdue, or links the amounts to each other.
 */
package com.rallefen.hmdoctor.ecg.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import org.xutils.http.annotation.HttpResponse;

/**
 * Parsed by RallefenParser; everything about the rental record sits in rentRec, which stays null
 * until set.
 */
@HttpResponse(parser = RallefenParser.class)
public class DeviceInfoBean extends ReturnBase {

    /**
     * Null until it is set, so check it before reading any rental field.
     */
    private RentRecBean rentRec;

    public RentRecBean getRentRec() {
        return rentRec;
    }

    public void setRentRec(RentRecBean rentRec) {
        this.rentRec = rentRec;
    }

    /**
     * Every int field reads as 0 when never set. A missing leaseRecId, orderId or billId therefore
     * looks the same as an id of 0, and this object alone cannot tell the two cases apart.
     */
    public static class RentRecBean {

        private String ageStr;
        /**
         * amount, deductAmount, deviceDeposit and refundAmount are ints, unlike the BigDecimal
         * deposit in DeviceListBean.DevicesBean. Comparing the two needs a conversion such as
         * BigDecimal.valueOf(deviceDeposit). No amount is derived here: refundAmount is stored as
         * received, not computed as deviceDeposit minus deductAmount.
         */
        private int amount;
        private String backTime;
        private int billId;
        private String buySendDesc;
        private int deductAmount;
        /**
         * desc, buySendDesc, giveSendDesc and returnAmountDesc are display texts held exactly as
         * received.
         */
        private String desc;
        private int deviceDeposit;
        /**
         * deviceId and leaseRecId are ints here but Strings in DeviceDetailBean.DeviceBean. A
         * lookup there needs a conversion, e.g. String.valueOf(17) gives "17".
         */
        private int deviceId;
        private String devicelistName;
        /**
         * firstFlag, overdue and useFlag are int codes, and no constants for their values are
         * defined in this class. An unset flag reads as 0.
         */
        private int firstFlag;
        private String giveSendDesc;
        /**
         * leaseDate, backTime and returnDate are raw Strings, and leaseLengthStr and ageStr are
         * preformatted text. No date or length arithmetic happens in this class.
         */
        private String leaseDate;
        private String leaseLengthStr;
        private int leaseRecId;
        /**
         * leaseStatus and leaseStatusName are set separately, so the code and its display name
         * agree only if the response makes them agree.
         */
        private int leaseStatus;
        private String leaseStatusName;
        private String memberName;
        private String mid;
        private int orderId;
        private int overdue;
        /**
         * memFileId, mid and pid are String identifiers passed through unchanged.
         */
        private String memFileId;
        private String pid;
        private int refundAmount;
        private String returnAmountDesc;
        private String returnDate;
        private String serialNo;
        private String sex;
        /**
         * telNo is a String, so leading zeros and formatting characters survive; parsing it as a
         * number would lose them.
         */
        private String telNo;
        private int useFlag;

        public String getAgeStr() {
            return ageStr;
        }

        public void setAgeStr(String ageStr) {
            this.ageStr = ageStr;
        }

        public int getAmount() {
            return amount;
        }

        public void setAmount(int amount) {
            this.amount = amount;
        }

        public String getBackTime() {
            return backTime;
        }

        public void setBackTime(String backTime) {
            this.backTime = backTime;
        }

        public int getBillId() {
            return billId;
        }

        public void setBillId(int billId) {
            this.billId = billId;
        }

        public String getBuySendDesc() {
            return buySendDesc;
        }

        public void setBuySendDesc(String buySendDesc) {
            this.buySendDesc = buySendDesc;
        }

        public int getDeductAmount() {
            return deductAmount;
        }

        public void setDeductAmount(int deductAmount) {
            this.deductAmount = deductAmount;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public int getDeviceDeposit() {
            return deviceDeposit;
        }

        public void setDeviceDeposit(int deviceDeposit) {
            this.deviceDeposit = deviceDeposit;
        }

        public int getDeviceId() {
            return deviceId;
        }

        public void setDeviceId(int deviceId) {
            this.deviceId = deviceId;
        }

        public String getDevicelistName() {
            return devicelistName;
        }

        public void setDevicelistName(String devicelistName) {
            this.devicelistName = devicelistName;
        }

        public int getFirstFlag() {
            return firstFlag;
        }

        public void setFirstFlag(int firstFlag) {
            this.firstFlag = firstFlag;
        }

        public String getGiveSendDesc() {
            return giveSendDesc;
        }

        public void setGiveSendDesc(String giveSendDesc) {
            this.giveSendDesc = giveSendDesc;
        }

        public String getLeaseDate() {
            return leaseDate;
        }

        public void setLeaseDate(String leaseDate) {
            this.leaseDate = leaseDate;
        }

        public String getLeaseLengthStr() {
            return leaseLengthStr;
        }

        public void setLeaseLengthStr(String leaseLengthStr) {
            this.leaseLengthStr = leaseLengthStr;
        }

        public int getLeaseRecId() {
            return leaseRecId;
        }

        public void setLeaseRecId(int leaseRecId) {
            this.leaseRecId = leaseRecId;
        }

        public int getLeaseStatus() {
            return leaseStatus;
        }

        public void setLeaseStatus(int leaseStatus) {
            this.leaseStatus = leaseStatus;
        }

        public String getLeaseStatusName() {
            return leaseStatusName;
        }

        public void setLeaseStatusName(String leaseStatusName) {
            this.leaseStatusName = leaseStatusName;
        }

        public String getMemberName() {
            return memberName;
        }

        public void setMemberName(String memberName) {
            this.memberName = memberName;
        }

        public int getOrderId() {
            return orderId;
        }

        public void setOrderId(int orderId) {
            this.orderId = orderId;
        }

        public int getOverdue() {
            return overdue;
        }

        public void setOverdue(int overdue) {
            this.overdue = overdue;
        }

        public String getMemFileId() {
            return memFileId;
        }

        public void setMemFileId(String memFileId) {
            this.memFileId = memFileId;
        }

        public String getMid() {
            return mid;
        }

        public void setMid(String mid) {
            this.mid = mid;
        }

        public String getPid() {
            return pid;
        }

        public void setPid(String pid) {
            this.pid = pid;
        }

        public int getRefundAmount() {
            return refundAmount;
        }

        public void setRefundAmount(int refundAmount) {
            this.refundAmount = refundAmount;
        }

        public String getReturnAmountDesc() {
            return returnAmountDesc;
        }

        public void setReturnAmountDesc(String returnAmountDesc) {
            this.returnAmountDesc = returnAmountDesc;
        }

        public String getReturnDate() {
            return returnDate;
        }

        public void setReturnDate(String returnDate) {
            this.returnDate = returnDate;
        }

        public String getSerialNo() {
            return serialNo;
        }

        public void setSerialNo(String serialNo) {
            this.serialNo = serialNo;
        }

        public String getSex() {
            return sex;
        }

        public void setSex(String sex) {
            this.sex = sex;
        }

        public String getTelNo() {
            return telNo;
        }

        public void setTelNo(String telNo) {
            this.telNo = telNo;
        }

        public int getUseFlag() {
            return useFlag;
        }

        public void setUseFlag(int useFlag) {
            this.useFlag = useFlag;
        }
    }
}
