/*
 * Response model for the appointment info endpoint, nested four levels deep. The top bean holds
 * one AppointRecInfoBean with the record's status, times, salesman details and total count. That
 * record holds a list of MmServiceListBean entries, and each entry holds a list of
 * MmServiceItemListBean priced items. Every member is a plain getter and setter, except
 * getRealPrice, which gives zero for a missing price.
 */
package com.rallefen.hmdoctor.commission.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import java.math.BigDecimal;
import java.util.List;

import org.xutils.http.annotation.HttpResponse;

/**
 * Parsed through RallefenParser via the xUtils HttpResponse annotation; appointRecInfo may be
 * absent, which is why the listener checks it for null.
 */
@HttpResponse(parser = RallefenParser.class)
public class AppointInfoBean extends ReturnBase {

    /**
     * One record per response; it carries both the header data and the page of service entries.
     */
    private AppointRecInfoBean appointRecInfo;

    public AppointRecInfoBean getAppointRecInfo() {
        return appointRecInfo;
    }

    public void setAppointRecInfo(AppointRecInfoBean appointRecInfo) {
        this.appointRecInfo = appointRecInfo;
    }

    /**
     * Fields are bound by their Java names, so renaming one changes which response key fills it.
     */
    public static class AppointRecInfoBean {

        /**
         * The numeric status sits beside the text in appointStatusStr; nothing in this bean keeps
         * the two consistent.
         */
        private int appointStatus;
        private String appointStatusStr;
        private String comTime;
        private String createTime;
        private String salesmanName;
        private String salesmanTelNo;
        /**
         * An int field left unset stays 0, so 0 cannot tell an empty record from an absent count.
         */
        private int totalCount;
        /**
         * parseItems in AppointServiceListFragment returns this list unchanged; if the key is
         * missing, the field stays null.
         */
        private List<MmServiceListBean> mmServiceList;

        public int getAppointStatus() {
            return appointStatus;
        }

        public void setAppointStatus(int appointStatus) {
            this.appointStatus = appointStatus;
        }

        public String getAppointStatusStr() {
            return appointStatusStr;
        }

        public void setAppointStatusStr(String appointStatusStr) {
            this.appointStatusStr = appointStatusStr;
        }

        public String getComTime() {
            return comTime;
        }

        public void setComTime(String comTime) {
            this.comTime = comTime;
        }

        public String getCreateTime() {
            return createTime;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public String getSalesmanName() {
            return salesmanName;
        }

        public void setSalesmanName(String salesmanName) {
            this.salesmanName = salesmanName;
        }

        public String getSalesmanTelNo() {
            return salesmanTelNo;
        }

        public void setSalesmanTelNo(String salesmanTelNo) {
            this.salesmanTelNo = salesmanTelNo;
        }

        public int getTotalCount() {
            return totalCount;
        }

        public void setTotalCount(int totalCount) {
            this.totalCount = totalCount;
        }

        public List<MmServiceListBean> getMmServiceList() {
            return mmServiceList;
        }

        public void setMmServiceList(List<MmServiceListBean> mmServiceList) {
            this.mmServiceList = mmServiceList;
        }

        /**
         * One service entry of the record: member details, amounts, status and the items billed.
         */
        public static class MmServiceListBean {

            private String ageStr;
            /**
             * The bill id is an int while servicelistId is a String, so the two ids cannot be
             * compared directly.
             */
            private int billId;
            private String createTime;
            private String memberName;
            private int serviceStatus;
            /**
             * Unlike realPrice below, the getters for actAmount and dueAmount return null when
             * unset, so callers must check before doing arithmetic.
             */
            private BigDecimal actAmount;
            private BigDecimal dueAmount;
            private String serviceStatusStr;
            private String servicelistId;
            private String sex;
            private String telNo;
            /**
             * Null when absent; each element is a priced line item.
             */
            private List<MmServiceItemListBean> mmServiceItemList;

            public String getAgeStr() {
                return ageStr;
            }

            public void setAgeStr(String ageStr) {
                this.ageStr = ageStr;
            }

            public int getBillId() {
                return billId;
            }

            public void setBillId(int billId) {
                this.billId = billId;
            }

            public String getCreateTime() {
                return createTime;
            }

            public void setCreateTime(String createTime) {
                this.createTime = createTime;
            }

            public String getMemberName() {
                return memberName;
            }

            public void setMemberName(String memberName) {
                this.memberName = memberName;
            }

            public int getServiceStatus() {
                return serviceStatus;
            }

            public void setServiceStatus(int serviceStatus) {
                this.serviceStatus = serviceStatus;
            }

            public BigDecimal getActAmount() {
                return actAmount;
            }

            public void setActAmount(BigDecimal actAmount) {
                this.actAmount = actAmount;
            }

            public BigDecimal getDueAmount() {
                return dueAmount;
            }

            public void setDueAmount(BigDecimal dueAmount) {
                this.dueAmount = dueAmount;
            }

            public String getServiceStatusStr() {
                return serviceStatusStr;
            }

            public void setServiceStatusStr(String serviceStatusStr) {
                this.serviceStatusStr = serviceStatusStr;
            }

            public String getServicelistId() {
                return servicelistId;
            }

            public void setServicelistId(String servicelistId) {
                this.servicelistId = servicelistId;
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

            public List<MmServiceItemListBean> getMmServiceItemList() {
                return mmServiceItemList;
            }

            public void setMmServiceItemList(List<MmServiceItemListBean> mmServiceItemList) {
                this.mmServiceItemList = mmServiceItemList;
            }

            /**
             * One billed item: a quantity, a unit price and a name.
             */
            public static class MmServiceItemListBean {

                /**
                 * Defaults to 0 when unset, which makes any line total come out as zero.
                 */
                private int quantity;
                private BigDecimal realPrice;
                private String serviceitemName;

                public BigDecimal getRealPrice() {
                    // Only the getter substitutes zero; the field stays null. A missing price with
                    // quantity 3 gives 0 × 3 = 0, with no null check.
                    return realPrice==null?BigDecimal.ZERO:realPrice;
                }

                public void setRealPrice(BigDecimal realPrice) {
                    this.realPrice = realPrice;
                }

                public String getServiceitemName() {
                    return serviceitemName;
                }

                public void setServiceitemName(String serviceitemName) {
                    this.serviceitemName = serviceitemName;
                }

                public int getQuantity() {
                    return quantity;
                }

                public void setQuantity(int quantity) {
                    this.quantity = quantity;
                }
            }
        }
    }
}
