/*
 * Holds one filter option's id, name and selected flag through plain accessors; id and name are
 * not checked and may be null until set.
 */
package com.rallefen.hmdoctor.videomeeting.bean;

import java.io.Serializable;

/**
 * 筛选的一个选项（职务、医院或学科）：id、名称与是否选中。
 * Serializable：选中的选项以 ArrayList 放进 Intent 返回。
 */
public class VideoMeetSearchItem implements Serializable {
    private String id;
    private String name;
    /**
     * Starts unselected, and only setSelect changes it.
     */
    private boolean select = false;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
