/*
 * Holds one filter group's title, its expanded state and its option list through plain accessors.
 */
package com.rallefen.hmdoctor.videomeeting.bean;

import java.util.ArrayList;

/**
 * 筛选的一组：标题、是否展开、选项列表（setList 之前为 null）。
 */
public class VideoMeetSearchBean {
    private String title;
    /**
     * Starts collapsed; only setExpanded changes it.
     */
    private boolean isExpanded = false;
    private ArrayList<VideoMeetSearchItem> list;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    public void setExpanded(boolean isExpanded) {
        this.isExpanded = isExpanded;
    }

    public ArrayList<VideoMeetSearchItem> getList() {
        return list;
    }

    /**
     * Stores the caller's list itself, so toggling an option's select flag in that list shows
     * through getList.
     */
    public void setList(ArrayList<VideoMeetSearchItem> list) {
        this.list = list;
    }
}
