package com.rallefen.hmdoctor.consultation.bean;

import java.util.ArrayList;

/**
 * One filter row: its title, whether it is shown expanded, its options, and whether and which
 * option is selected. The list stays null until setList is called.
 */
public class SearchBean {
    private String title;
    private boolean isExpanded = false;
    private boolean isItemSelect = false;
    private int selectIndex;
    private ArrayList<SearchItem> list;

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

    public ArrayList<SearchItem> getList() {
        return list;
    }

    public void setList(ArrayList<SearchItem> list) {
        this.list = list;
    }

    public boolean isItemSelect() {
        return isItemSelect;
    }

    public void setItemSelect(boolean isItemSelect) {
        this.isItemSelect = isItemSelect;
    }

    public int getSelectIndex() {
        return selectIndex;
    }

    public void setSelectIndex(int selectIndex) {
        this.selectIndex = selectIndex;
    }
}
