/*
 * Plain data holder for one group in group management, filled by callers.
 */
package com.rallefen.hmdoctor.common.adapter;

/**
 * 分组管理中的一个分组
 */
public class ManageGroupModel {
    public int groupId;
    public String groupName;
    public int sortNo;
    //加载时在列表中的位置（0开始）
    public int index;
    public int groupKey;
}
