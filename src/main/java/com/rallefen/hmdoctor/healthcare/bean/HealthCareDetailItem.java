/*
 * Holds the detail record of one appointment as parsed from a response, which HealthCareDetailBean
 * carries in appointRec. The top-level fields describe the appointment, the member being served
 * and the review outcome. fzFiles lists file requirement entries, and zdList lists orders, each
 * with its own line items in OrderScriptsBean. Every member is a plain getter/setter pair with no
 * validation, except that the money getters in the nested order classes return zero for a missing
 * value. The nested classes are static, so they hold no reference to an outer item.
 */
package com.rallefen.hmdoctor.healthcare.bean;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.List;

/**
 * Fields keep Java defaults until a setter runs: String and List fields stay null and int fields
 * stay 0. So a response without appointStatus, wswfRate, yswfRate or isArrDoc reads as 0, which
 * cannot be told apart from an explicit 0.
 */
public class HealthCareDetailItem {

    private String mid;//会员id
    private String appointRecId;//预约服务记录ID
    /**
     * appointStatus is an int code and appointStatusName is separate text, and nothing here keeps
     * the two in step, so code that shows a status should not assume they agree.
     */
    private int appointStatus;//预约状态编码
    private String appointStatusName;//预约状态名称
    private String serviceitemId;//服务项目ID
    private String serviceitemName;//服务项目名称
    private String appointNo;//预约流水号
    private String appointTime;//预约时间
    private String pid;//被预约服务会员ID
    private String idNo;//被预约服务会员身份证号
    private String sex;//被预约服务会员性别
    /**
     * age is held as text and only has meaning together with ageUnit; nothing is converted here,
     * so callers must format both fields.
     */
    private String age;//被预约服务会员年龄
    private String ageUnit;//被预约服务会员年龄单位
    private String memberName;//被预约服务会员姓名
    private String telNo;//被预约服务会员手机号
    private String requDesc;//服务要求描述
    /**
     * ifMaterial and ifDrugs are Strings rather than booleans, so any yes/no test on them has to
     * compare text.
     */
    private String ifMaterial;//是否需要材料
    private String ifDrugs;//是否需要药
    private String addrHb;//服务地址
    /**
     * addrX and addrY are kept as raw strings with no parsing or range check, and a missing value
     * stays null.
     */
    private String addrX;
    private String addrY;
    private String hnNames;//病情记录标签拼接结果
    private String serviceGrade;//服务评分
    private String serviceEva;//服务评价
    private String audfailReason;//审核不通过原因
    private int wswfRate;//未上传文件数
    private int yswfRate;//已上传文件数
    private String customComments;
    /**
     * isArrDoc is an int rather than a boolean, and its values are not interpreted anywhere in
     * this class.
     */
    private int isArrDoc;

    /**
     * Both lists are returned exactly as stored. Unlike the money getters below, a missing list
     * stays null instead of becoming empty, so check for null before iterating.
     */
    private List<FzFilesBean> fzFiles;
    private List<ZdListBean> zdList;

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getAppointRecId() {
        return appointRecId;
    }

    public void setAppointRecId(String appointRecId) {
        this.appointRecId = appointRecId;
    }

    public int getAppointStatus() {
        return appointStatus;
    }

    public void setAppointStatus(int appointStatus) {
        this.appointStatus = appointStatus;
    }

    public String getAppointStatusName() {
        return appointStatusName;
    }

    public void setAppointStatusName(String appointStatusName) {
        this.appointStatusName = appointStatusName;
    }

    public String getServiceitemId() {
        return serviceitemId;
    }

    public void setServiceitemId(String serviceitemId) {
        this.serviceitemId = serviceitemId;
    }

    public String getServiceitemName() {
        return serviceitemName;
    }

    public void setServiceitemName(String serviceitemName) {
        this.serviceitemName = serviceitemName;
    }

    public String getAppointNo() {
        return appointNo;
    }

    public void setAppointNo(String appointNo) {
        this.appointNo = appointNo;
    }

    public String getAppointTime() {
        return appointTime;
    }

    public void setAppointTime(String appointTime) {
        this.appointTime = appointTime;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getIdNo() {
        return idNo;
    }

    public void setIdNo(String idNo) {
        this.idNo = idNo;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getAgeUnit() {
        return ageUnit;
    }

    public void setAgeUnit(String ageUnit) {
        this.ageUnit = ageUnit;
    }

    public String getMemberName() {
        return memberName;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public String getTelNo() {
        return telNo;
    }

    public void setTelNo(String telNo) {
        this.telNo = telNo;
    }

    public String getRequDesc() {
        return requDesc;
    }

    public void setRequDesc(String requDesc) {
        this.requDesc = requDesc;
    }

    public String getIfMaterial() {
        return ifMaterial;
    }

    public void setIfMaterial(String ifMaterial) {
        this.ifMaterial = ifMaterial;
    }

    public String getIfDrugs() {
        return ifDrugs;
    }

    public void setIfDrugs(String ifDrugs) {
        this.ifDrugs = ifDrugs;
    }

    public String getAddrHb() {
        return addrHb;
    }

    public void setAddrHb(String addrHb) {
        this.addrHb = addrHb;
    }

    public String getAddrX() {
        return addrX;
    }

    public void setAddrX(String addrX) {
        this.addrX = addrX;
    }

    public String getAddrY() {
        return addrY;
    }

    public void setAddrY(String addrY) {
        this.addrY = addrY;
    }

    public String getHnNames() {
        return hnNames;
    }

    public void setHnNames(String hnNames) {
        this.hnNames = hnNames;
    }

    public String getServiceGrade() {
        return serviceGrade;
    }

    public void setServiceGrade(String serviceGrade) {
        this.serviceGrade = serviceGrade;
    }

    public String getServiceEva() {
        return serviceEva;
    }

    public void setServiceEva(String serviceEva) {
        this.serviceEva = serviceEva;
    }

    public String getAudfailReason() {
        return audfailReason;
    }

    public void setAudfailReason(String audfailReason) {
        this.audfailReason = audfailReason;
    }

    public int getWswfRate() {
        return wswfRate;
    }

    public void setWswfRate(int wswfRate) {
        this.wswfRate = wswfRate;
    }

    public int getYswfRate() {
        return yswfRate;
    }

    public void setYswfRate(int yswfRate) {
        this.yswfRate = yswfRate;
    }

    public String getCustomComments() {
        return customComments;
    }

    public void setCustomComments(String customComments) {
        this.customComments = customComments;
    }

    public int getIsArrDoc() {
        return isArrDoc;
    }

    public void setIsArrDoc(int isArrDoc) {
        this.isArrDoc = isArrDoc;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it show up in this item.
     */
    public List<FzFilesBean> getFzFiles() {
        return fzFiles;
    }

    public void setFzFiles(List<FzFilesBean> fzFiles) {
        this.fzFiles = fzFiles;
    }

    public List<ZdListBean> getZdList() {
        return zdList;
    }

    public void setZdList(List<ZdListBean> zdList) {
        this.zdList = zdList;
    }

    /**
     * One entry of zdList: it pairs payStatusId with its display text payStatusName, and it holds
     * the order total plus its line items in orderScripts.
     */
    public static class ZdListBean {
        private String saleOrderId;//处方ID
        private String orderNo;//订单编号
        private int payStatusId;//支付状态ID
        private String payStatusName;//支付状态名称
        private BigDecimal orderAmount;//处方金额
        private String remarks;//备注
        private String refundName;//退款原因
        private List<OrderScriptsBean> orderScripts;

        public String getSaleOrderId() {
            return saleOrderId;
        }

        public void setSaleOrderId(String saleOrderId) {
            this.saleOrderId = saleOrderId;
        }

        public String getOrderNo() {
            return orderNo;
        }

        public void setOrderNo(String orderNo) {
            this.orderNo = orderNo;
        }

        public int getPayStatusId() {
            return payStatusId;
        }

        public void setPayStatusId(int payStatusId) {
            this.payStatusId = payStatusId;
        }

        public String getPayStatusName() {
            return payStatusName;
        }

        public void setPayStatusName(String payStatusName) {
            this.payStatusName = payStatusName;
        }

        public BigDecimal getOrderAmount() {
            // When nothing was set, this returns a fresh zero BigDecimal (value 0, scale 0), so a
            // sum such as total.add(order.getOrderAmount()) never meets null. The field itself
            // stays null, and a new zero instance is created on every such call.
            return orderAmount == null ? new BigDecimal(BigInteger.ZERO) : orderAmount;
        }

        public void setOrderAmount(BigDecimal orderAmount) {
            this.orderAmount = orderAmount;
        }

        public String getRemarks() {
            return remarks;
        }

        public void setRemarks(String remarks) {
            this.remarks = remarks;
        }

        public String getRefundName() {
            return refundName;
        }

        public void setRefundName(String refundName) {
            this.refundName = refundName;
        }

        /**
         * Unlike the amount getters, this can return null when the response had no line items.
         */
        public List<OrderScriptsBean> getOrderScripts() {
            return orderScripts;
        }

        public void setOrderScripts(List<OrderScriptsBean> orderScripts) {
            this.orderScripts = orderScripts;
        }

        /**
         * One line item of an order. price and amount are BigDecimal, while quanlity is kept as
         * text.
         */
        public static class OrderScriptsBean {
            private String orderScriptId;//处方开单的ID
            private String feeId;//药品服务项ID
            private String goodName;//药品名称
            private String spec;//规格
            private BigDecimal price;//单价
            /**
             * amount is stored as received and never computed from price and quanlity here. For
             * example, price 12.50 with quanlity "2" gives whatever amount the response carried,
             * not a calculated 25.00.
             */
            private String quanlity;//数量
            private BigDecimal amount;//金额

            public String getOrderScriptId() {
                return orderScriptId;
            }

            public void setOrderScriptId(String orderScriptId) {
                this.orderScriptId = orderScriptId;
            }

            public String getFeeId() {
                return feeId;
            }

            public void setFeeId(String feeId) {
                this.feeId = feeId;
            }

            public String getGoodName() {
                return goodName;
            }

            public void setGoodName(String goodName) {
                this.goodName = goodName;
            }

            public String getSpec() {
                return spec;
            }

            public void setSpec(String spec) {
                this.spec = spec;
            }

            public BigDecimal getPrice() {
                // Same zero fallback as getOrderAmount: with no price set, getPrice() returns 0
                // while the field stays null.
                return price == null ? new BigDecimal(BigInteger.ZERO) : price;
            }

            public void setPrice(BigDecimal price) {
                this.price = price;
            }

            public String getQuanlity() {
                return quanlity;
            }

            public void setQuanlity(String quanlity) {
                this.quanlity = quanlity;
            }

            public BigDecimal getAmount() {
                // Returns zero for a missing amount, the same way as getPrice, so line totals can
                // be added without null checks.
                return amount == null ? new BigDecimal(BigInteger.ZERO) : amount;
            }

            public void setAmount(BigDecimal amount) {
                this.amount = amount;
            }
        }
    }

    /**
     * One entry of fzFiles: rereqType is an int code paired with the text rereqName, and fileId is
     * null when the response has none.
     */
    public static class FzFilesBean {
        private int rereqType;//类别编码
        private String rereqName;//检查要求名称
        private String fileId;//文件ID

        public int getRereqType() {
            return rereqType;
        }

        public void setRereqType(int rereqType) {
            this.rereqType = rereqType;
        }

        public String getRereqName() {
            return rereqName;
        }

        public void setRereqName(String rereqName) {
            this.rereqName = rereqName;
        }

        public String getFileId() {
            return fileId;
        }

        public void setFileId(String fileId) {
            this.fileId = fileId;
        }
    }
}
