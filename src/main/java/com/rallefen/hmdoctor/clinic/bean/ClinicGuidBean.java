/*
 * Response type for the repeat-visit list request; the xUtils HttpResponse annotation names
 * RallefenParser to build it from the reply. Beyond the ReturnBase fields it holds two lists of
 * the same record type, repRecCz and repRecFz. Each RepRecBean holds a diagnosis text, a
 * suggestion text, a time, an int type and one PrescrBean. PrescrBean holds two int codes and a
 * list of DragListBean entries, each carrying one text. Every getter returns the stored reference
 * as is, so lists and nested beans are null until set.
 */
package com.rallefen.hmdoctor.clinic.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

/**
 * 复诊列表
 *
 */
@HttpResponse(parser = RallefenParser.class)
public class ClinicGuidBean extends ReturnBase {

    /**
     * Both lists share one element type; the only thing that separates a record in repRecCz from
     * one in repRecFz is which list it sits in.
     */
    private List<RepRecBean> repRecCz;
    private List<RepRecBean> repRecFz;

    public List<RepRecBean> getRepRecCz() {
        return repRecCz;
    }

    public void setRepRecCz(List<RepRecBean> repRecCz) {
        this.repRecCz = repRecCz;
    }

    public List<RepRecBean> getRepRecFz() {
        return repRecFz;
    }

    public void setRepRecFz(List<RepRecBean> repRecFz) {
        this.repRecFz = repRecFz;
    }

    /**
     * Static nested, so it can be created without a ClinicGuidBean instance.
     */
    public static class RepRecBean {

        private String diagDesc;
        private String expertSuggesst;
        private PrescrBean prescr;
        private String realId;
        private String repTime;
        /**
         * An int, so it reads 0 when never set; the same holds for prescrStatus and prestypeId in
         * PrescrBean.
         */
        private int repType;

        public String getDiagDesc() {
            return diagDesc;
        }

        public void setDiagDesc(String diagDesc) {
            this.diagDesc = diagDesc;
        }

        public String getExpertSuggesst() {
            return expertSuggesst;
        }

        public void setExpertSuggesst(String expertSuggesst) {
            this.expertSuggesst = expertSuggesst;
        }

        public PrescrBean getPrescr() {
            return prescr;
        }

        public void setPrescr(PrescrBean prescr) {
            this.prescr = prescr;
        }

        public String getRealId() {
            return realId;
        }

        public void setRealId(String realId) {
            this.realId = realId;
        }

        public String getRepTime() {
            return repTime;
        }

        public void setRepTime(String repTime) {
            this.repTime = repTime;
        }

        public int getRepType() {
            return repType;
        }

        public void setRepType(int repType) {
            this.repType = repType;
        }

        public static class PrescrBean {
            private int prescrStatus;
            private int prestypeId;

            public int getPrestypeId() {
                return prestypeId;
            }

            public void setPrestypeId(int prestypeId) {
                this.prestypeId = prestypeId;
            }

            public int getPrescrStatus() {
                return prescrStatus;
            }

            public void setPrescrStatus(int prescrStatus) {
                this.prescrStatus = prescrStatus;
            }

            /**
             * Declared after the methods that use it; field order has no effect in Java.
             */
            private List<DragListBean> dragList;

            public List<DragListBean> getDragList() {
                return dragList;
            }

            public void setDragList(List<DragListBean> dragList) {
                this.dragList = dragList;
            }

            /**
             * Holds a single text per list entry.
             */
            public static class DragListBean {

                private String dragInfo;

                public String getDragInfo() {
                    return dragInfo;
                }

                public void setDragInfo(String dragInfo) {
                    this.dragInfo = dragInfo;
                }
            }
        }
    }
}
