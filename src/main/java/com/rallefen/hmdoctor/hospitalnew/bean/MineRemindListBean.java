/*
 * Parsed by RallefenParser into two sections, each made of a count plus a list of entries that
 * hold a string remindModeId and a title. The two nested classes share their fields but are
 * distinct types. Neither is Serializable, unlike RemindDetailBean.RemindBean.
 */
package com.rallefen.hmdoctor.hospitalnew.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

/**
 * 提醒事件列表
 */
@HttpResponse(parser = RallefenParser.class)
public class MineRemindListBean extends ReturnBase {

    /**
     * Each count is set on its own, so nothing ties deptCount to deptReminds.size(), and both
     * lists stay null if never set.
     */
    private int mineCount;
    private int deptCount;
    private List<MineRemindsBean> mineReminds;
    private List<DeptRemindsBean> deptReminds;

    public int getMineCount() {
        return mineCount;
    }

    public void setMineCount(int mineCount) {
        this.mineCount = mineCount;
    }

    public int getDeptCount() {
        return deptCount;
    }

    public void setDeptCount(int deptCount) {
        this.deptCount = deptCount;
    }

    public List<MineRemindsBean> getMineReminds() {
        return mineReminds;
    }

    public void setMineReminds(List<MineRemindsBean> mineReminds) {
        this.mineReminds = mineReminds;
    }

    public List<DeptRemindsBean> getDeptReminds() {
        return deptReminds;
    }

    public void setDeptReminds(List<DeptRemindsBean> deptReminds) {
        this.deptReminds = deptReminds;
    }

    public static class MineRemindsBean {

        /**
         * A String, the same type as RemindDetailBean.RemindBean.remindModeId, so values compare
         * directly without conversion. The notice ids differ: MineNoticeListBean uses an int
         * there.
         */
        private String remindModeId;
        private String remindTitle;

        public String getRemindModeId() {
            return remindModeId;
        }

        public void setRemindModeId(String remindModeId) {
            this.remindModeId = remindModeId;
        }

        public String getRemindTitle() {
            return remindTitle;
        }

        public void setRemindTitle(String remindTitle) {
            this.remindTitle = remindTitle;
        }
    }

    /**
     * Has the same fields as MineRemindsBean, but a change to one shape is not shared with the
     * other.
     */
    public static class DeptRemindsBean {

        private String remindModeId;
        private String remindTitle;

        public String getRemindModeId() {
            return remindModeId;
        }

        public void setRemindModeId(String remindModeId) {
            this.remindModeId = remindModeId;
        }

        public String getRemindTitle() {
            return remindTitle;
        }

        public void setRemindTitle(String remindTitle) {
            this.remindTitle = remindTitle;
        }
    }
}
