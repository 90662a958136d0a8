/*
 * Parsed response listing saved prescription templates, one PresTemplateItem each, with the same
 * xUtils parser annotation as the other response beans. The getter returns the stored list, which
 * starts null.
 */
package com.rallefen.hmdoctor.expertvisit.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import java.util.ArrayList;

import org.xutils.http.annotation.HttpResponse;

/**
 * 模板处方回调
 */
@HttpResponse(parser = RallefenParser.class)
public class PresTemplateBean  extends ReturnBase{
    private ArrayList<PresTemplateItem> trpiList;

    public ArrayList<PresTemplateItem> getTrpiList() {
        return trpiList;
    }

    public void setTrpiList(ArrayList<PresTemplateItem> trpiList) {
        this.trpiList = trpiList;
    }

    public static class PresTemplateItem{
        /**
         * An unset value reads as 0, which is not one of the three listed types, so code that
         * branches on this field needs a case for it.
         */
        private int prestypeId;  // 处方类型：1西药处方，2草药处方，3中成药处方
        private String trpiId;  // 方剂ID
        private String trpiName;  // 方剂名称
        /**
         * Kept as text, so ordering templates by this field compares strings unless it is parsed
         * first.
         */
        private String updateDate;  // 修改时间
        /**
         * A number held as a String; comparing use counts needs Integer.parseInt, since as text
         * "10" sorts before "9".
         */
        private String useNum;  // 使用数量

        public int getPrestypeId() {
            return prestypeId;
        }

        public void setPrestypeId(int prestypeId) {
            this.prestypeId = prestypeId;
        }

        public String getTrpiName() {
            return trpiName;
        }

        public void setTrpiName(String trpiName) {
            this.trpiName = trpiName;
        }

        public String getTrpiId() {
            return trpiId;
        }

        public void setTrpiId(String trpiId) {
            this.trpiId = trpiId;
        }

        public String getUpdateDate() {
            return updateDate;
        }

        public void setUpdateDate(String updateDate) {
            this.updateDate = updateDate;
        }

        public String getUseNum() {
            return useNum;
        }

        public void setUseNum(String useNum) {
            this.useNum = useNum;
        }
    }
}
