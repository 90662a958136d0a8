/*
 * Carries the reply listing outpatient report templates: the ReturnBase status fields plus
 * outReps, each entry an OutRepsBean with id, name, text, update time and use count. The
 * @HttpResponse annotation tells xUtils to build it with RallefenParser.
 */
package com.rallefen.hmdoctor.expertvisit.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import java.io.Serializable;
import java.util.ArrayList;

import org.xutils.http.annotation.HttpResponse;

/**
 * 门诊报告（专家建议）模板列表（queryOutpatRepmodels）
 */
@HttpResponse(parser = RallefenParser.class)
public class QueryOutpatRepmodelsBean extends ReturnBase {
    /**
     * Has no initializer, so it stays null unless the parsed reply or setOutReps supplies a list;
     * check it before iterating.
     */
    private ArrayList<OutRepsBean> outReps;

    public ArrayList<OutRepsBean> getOutReps() {
        return outReps;
    }

    public void setOutReps(ArrayList<OutRepsBean> outReps) {
        this.outReps = outReps;
    }

    /**
     * One template. It travels as an Intent extra ("item"), so it stays Serializable.
     */
    public static class OutRepsBean implements Serializable {
        private String modelId;  // 模板ID
        private String modelName;  // 模板名称
        private String modelTxt;  // 模板内容
        private String updateTime;  // 更新时间
        /**
         * The use count is a String, so it must be parsed before any numeric comparison or sort.
         */
        private String useNum;  // 使用次数

        public String getModelId() {
            return modelId;
        }

        public void setModelId(String modelId) {
            this.modelId = modelId;
        }

        public String getModelName() {
            return modelName;
        }

        public void setModelName(String modelName) {
            this.modelName = modelName;
        }

        public String getModelTxt() {
            return modelTxt;
        }

        public void setModelTxt(String modelTxt) {
            this.modelTxt = modelTxt;
        }

        public String getUpdateTime() {
            return updateTime;
        }

        public void setUpdateTime(String updateTime) {
            this.updateTime = updateTime;
        }

        public String getUseNum() {
            return useNum;
        }

        public void setUseNum(String useNum) {
            this.useNum = useNum;
        }
    }
}
