/*
 * Holds the content of a printed test report: a title, the item name, total and abnormal counts, a
 * test time and a list of per-item results. It is Serializable and has only getters, so its values
 * have to arrive through other means such as deserialization.
 */
package com.dortano.multicriteriasdk.entity;

import java.io.Serializable;
import java.util.List;

public class SnPrintInfo implements Serializable {
    //标题
    private String printTitle;
    //数量
    private Integer totalCount;
    //项目
    private String name;
    //异常数量
    private Integer abnormalCount;
    //测试时间
    private String  testTime;
    //测试项目
    private List<TestItem> testItems;

    public String getPrintTitle() {
        return printTitle;
    }

    /**
     * The counts are Integer, so they may be null; unboxing a null count into an int throws
     * NullPointerException.
     */
    public Integer getTotalCount() {
        return totalCount;
    }

    public String getName() {
        return name;
    }

    public Integer getAbnormalCount() {
        return abnormalCount;
    }

    public String getTestTime() {
        return testTime;
    }

    public List<TestItem> getTestItems() {
        return testItems;
    }

    /**
     * 测试项
     */
    public static class TestItem implements Serializable {
        //项目
        String itemName;
        //结果
        String resultValue;
        //单位
        String unit;
        //参考范围
        String referenceRange;
        //结果标识
        int resultCode;

        public String getItemName() {
            return itemName;
        }

        public String getResultValue() {
            return resultValue;
        }

        public String getUnit() {
            return unit;
        }

        /**
         * resultCode is a primitive int, so it defaults to 0 when it is never assigned.
         */
        public int getResultCode() {
            return resultCode;
        }

        public String getReferenceRange() {
            return referenceRange;
        }
    }

}
