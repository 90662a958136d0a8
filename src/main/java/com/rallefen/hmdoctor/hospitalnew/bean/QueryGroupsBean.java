/*
 * Response body for the doctor's groups, parsed by RallefenParser into GroupsBean entries, each
 * with an id, a name and a sort number.
 */
package com.rallefen.hmdoctor.hospitalnew.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

/**
 * 医生的分组（queryGroups）。
 */
@HttpResponse(parser = RallefenParser.class)
public class QueryGroupsBean extends ReturnBase {

    private List<GroupsBean> groups;

    public List<GroupsBean> getGroups() {
        return groups;
    }

    public static class GroupsBean {
        /**
         * Here the id and the sort number are ints, so a missing value reads as 0. This differs
         * from the string sortNo on grouped patients.
         */
        private int groupId;//分组id
        private String groupName;//分组名称
        private int sortNo;//排序号

        public int getGroupId() {
            return groupId;
        }

        public String getGroupName() {
            return groupName;
        }

        public int getSortNo() {
            return sortNo;
        }
    }
}
