/*
 * List response with two parallel sections, each made of a count and a list of notice entries that
 * hold an int id and a title. The two nested classes have the same fields but are separate types,
 * so code that handles both must treat them apart or copy between them.
 */
package com.rallefen.hmdoctor.hospitalnew.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import java.io.Serializable;
import java.util.List;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = RallefenParser.class)
public class MineNoticeListBean extends ReturnBase {
    /**
     * The counts are set independently of the lists, so mineCount need not match
     * mineNotices.size().
     */
    private int mineCount;
    private int deptCount;
    private List<MineNoticesBean> mineNotices;
    private List<DeptNoticesBean> deptNotices;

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

    public List<MineNoticesBean> getMineNotices() {
        return mineNotices;
    }

    public void setMineNotices(List<MineNoticesBean> mineNotices) {
        this.mineNotices = mineNotices;
    }

    public List<DeptNoticesBean> getDeptNotices() {
        return deptNotices;
    }

    public void setDeptNotices(List<DeptNoticesBean> deptNotices) {
        this.deptNotices = deptNotices;
    }

    /**
     * Only this nested class is Serializable; DeptNoticesBean is not, so only mine entries can be
     * passed as Serializable extras.
     */
    public static class MineNoticesBean implements Serializable{

        /**
         * An int here, while NoticeDetailBean and SaveNoticeBean hold noteModeId as a String.
         * Moving between them needs a conversion; for example, String.valueOf(12) gives "12".
         */
        private int noteModeId;
        private String mainTitle;

        public int getNoteModeId() {
            return noteModeId;
        }

        public void setNoteModeId(int noteModeId) {
            this.noteModeId = noteModeId;
        }

        public String getMainTitle() {
            return mainTitle;
        }

        public void setMainTitle(String mainTitle) {
            this.mainTitle = mainTitle;
        }
    }

    public static class DeptNoticesBean {

        private int noteModeId;
        private String mainTitle;

        public int getNoteModeId() {
            return noteModeId;
        }

        public void setNoteModeId(int noteModeId) {
            this.noteModeId = noteModeId;
        }

        public String getMainTitle() {
            return mainTitle;
        }

        public void setMainTitle(String mainTitle) {
            this.mainTitle = mainTitle;
        }
    }

}
